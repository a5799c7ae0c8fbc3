/*
 * Shows the details of one pending transaction, taken from a serialized PendingDetail in the
 * launching intent's "org.bravovan.ibranch.PENDINGDETAIL" extra. The account display name becomes
 * the window title, and the transaction fills the date, type, description and amount fields. The
 * expiration row is shown only for a future expiration. The header is replaced for types listed in
 * the ElectronicPendingTransactionTypes resource. A missing intent or any exception closes the
 * screen.
 */
package org.bravovan.mobilecommon30minus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.PendingDetail;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.shared.TransactionUtility;
import org.bravovan.mobilecommon30minus.R;

public class PendingTransactionDetailsView extends BaseView {

    private TextView txtPTDTransDate = null;
    private TextView txtPTDExpDate = null;
    private TextView txtPTDType = null;
    private TextView txtPTDDescription = null;
    private TextView txtPTDAmount = null;
    /**
     * Hidden when the expiration date is not later than the current time.
     */
    private TableRow rowPTDExpDate = null;

    private TextView lblHeader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SetupView();
    }

    protected void SetupView() {

        this.setContentView(R.layout.pendingtransactiondetails);

        txtPTDTransDate = (TextView)findViewById(R.id.txtPTDTransDate);
        txtPTDExpDate = (TextView)findViewById(R.id.txtPTDExpDate);
        txtPTDType = (TextView)findViewById(R.id.txtPTDType);
        txtPTDDescription = (TextView)findViewById(R.id.txtPTDDescription);
        txtPTDAmount = (TextView)findViewById(R.id.txtPTDAmount);
        rowPTDExpDate = (TableRow)findViewById(R.id.ExpDateRow);

        lblHeader = (TextView)findViewById(R.id.lblHeader);

        try
        {
            Intent screenIntent = getIntent();
            if (screenIntent !=null)
            {
                PendingDetail pd = TransactionUtility.DeserializePendingDetail(screenIntent.getStringExtra("org.bravovan.ibranch.PENDINGDETAIL"));

                if(pd != null)
                {
                    TransactionInfo ti = pd.getPendingTransaction();
                    AccountInfo ai = pd.getAccount();

                    if (ai != null)
                    {
                        setTitle(ai.getDisplayName());
                    }

                    if (ti != null)
                    {
                        txtPTDTransDate.setText(TransactionInfo.FormatDate(ti.getDate()));
                        // Parsing with MM/dd/yyyy succeeds only if TransactionInfo.FormatDate
                        // returns text in that pattern. Otherwise the ParseException below is
                        // caught, and the expiration row is neither filled nor hidden.
                        SimpleDateFormat sFormatter = new SimpleDateFormat("MM/dd/yyyy");
                        Calendar now = Calendar.getInstance();
                        Calendar cmp = Calendar.getInstance();
                        cmp.set(1, 1, 1);
                        Date serverDate = null;

                        try
                        {
                            serverDate = sFormatter.parse(TransactionInfo.FormatDate(ti.getExpirationDate()));
                            // The parsed date is midnight in the device's zone, so an expiration
                            // dated today is already earlier than now, and its row is hidden.
                            int result = serverDate.compareTo(now.getTime());
                            if(result > 0)
                            {
                                txtPTDExpDate.setText(TransactionInfo.FormatDate(ti.getExpirationDate()));
                            }
                            else
                            {
                                rowPTDExpDate.setVisibility(View.GONE);
                            }

                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }

                        txtPTDType.setText(ti.getType());
                        txtPTDDescription.setText(ti.getDescription());
                        txtPTDAmount.setText(ti.GetDisplayAmount(ti.getAmount()));

                        // This is a substring search of the trimmed type within the resource text,
                        // not a match against separate entries.
                        if (getResources().getString(R.string.ElectronicPendingTransactionTypes).contains(ti.getType().trim()))
                        {
                            lblHeader.setText(getResources().getString(R.string.ui_PendingElectronicTransactionDetailsScreenTitle));
                        }
                    }
                }

            }
            else
            {
                finish();
            }
        }
        catch (Exception ex)
        {
            // Any exception while reading or displaying the detail closes the screen instead of
            // leaving it partly filled.
            finish();
        }

    }
}
