/*
 * Collects a PayPal payment on one screen. The user picks a source account and a payment type in
 * child activities, enters a phone or e-mail recipient (typed or taken from contacts), an amount
 * and a message, then confirms and sends. Rows appear one at a time through setRowVisibility,
 * which the text watchers and the returned results re-run. On send, CheckValues validates the
 * form, onClick builds a PayPalPayment and a confirmation dialog, and AddPayment starts
 * PayPalAddPaymentTask, whose result arrives in OnAddPaymentComplete. Most user actions first
 * check the session, and a timeout ends the screen with result code 201.
 */
package org.bravovan.mobilecommon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.data.PayPalPaymentType;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.ContactAccessor;
import org.bravovan.mobilecommon.shared.ContactInfo;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.PayPalUtility;
import org.bravovan.mobilecommon.tasks.PayPalAddPaymentTask;

public class PayPalPaymentView extends BaseView
        implements View.OnClickListener, PayPalAddPaymentTask.OnAddPaymentCompleteListener {

    /**
     * Static switches shared by every instance and read in SetupView, so they must be set before
     * the activity is created to have any effect.
     */
    public static class Settings {
        public static boolean ShowTitleBar = false;
        public static boolean HideImageTitle = false;
    }

    private Button btnSend = null;
    private EditText txtRecipient = null;
    private EditText txtAmount = null;
    private EditText txtMessage = null;
    private TableRow AccountRow;
    private TableRow TypeRow;
    private TableRow RecipientRow;
    private TableRow AmountRow;
    private TableRow MessageRow;
    /**
     * Account and type are filled only from child-activity results or restored state;
     * setRowVisibility and CheckValues gate the form on them being non-null.
     */
    private AccountInfo selectedAccount = null;
    private PayPalPaymentType _paymentType = null;
    private TextView lblType = null;
    private TextView lblAccount = null;

    private ImageView imgTitle = null;
    private RelativeLayout TitleBar = null;
    private ImageButton btnCloseWindow = null;
    private TextView txtTitle = null;
    private ImageView imgContacts = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the typed text, plus the account and type serialized to strings, under the same
        // keys onRestoreInstanceState reads back.
        if ( outState != null ) {
            outState.putString("TXTAMOUNT", txtAmount.getText().toString());
            outState.putString("TXTMESSAGE", txtMessage.getText().toString());
            outState.putString("TXTRECIPIENT", txtRecipient.getText().toString());
            outState.putString("TXTACCOUNT", AccountInfoUtility.SerializeAccountInfo(selectedAccount));
            outState.putString("PAYMENTTYPE", PayPalUtility.SerializePayPalPaymentType(_paymentType));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if ( inState != null ) {
            // Setting these texts fires the watchers, which run setRowVisibility while the account
            // and type still hold their old values; the call at the end redoes it with the
            // restored state.
            txtAmount.setText(inState.getString("TXTAMOUNT"));
            txtMessage.setText(inState.getString("TXTMESSAGE"));
            txtRecipient.setText(inState.getString("TXTRECIPIENT"));
            selectedAccount = AccountInfoUtility.DeserializeAccountInfo(inState.getString("TXTACCOUNT"));
            _paymentType = PayPalUtility.DeserializePayPalPaymentType(inState.getString("PAYMENTTYPE"));
            if ( _paymentType != null ) {
                // Any type other than SERVICE (case-insensitive) is shown with the personal label,
                // the same rule used in onActivityResult and GetConfirmPaymentDisplay.
                if ( _paymentType.getType().equalsIgnoreCase("SERVICE") ) {
                    lblType.setText(getResources().getString(R.string.ui_PayPalPaymentTypeServiceShort));
                } else {
                    lblType.setText(getResources().getString(R.string.ui_PayPalPaymentTypePersonalShort));
                }
            }
            if ( selectedAccount != null ) {
                lblAccount.setText(selectedAccount.toString2());
            }
            setRowVisibility();
        }
    }

    private void SetupView() {

        // The layout must be set before the lookups below. Title bar, close button, title text and
        // title image are null-checked as optional, while the rows, fields and contacts image are
        // used unchecked and so must exist in the layout.
        setContentView(R.layout.paypalpaymentview);
        imgTitle = (ImageView) findViewById(R.id.imgTitle);

        imgContacts = (ImageView) findViewById(R.id.imgContacts);
        imgContacts.setOnClickListener(this);

        TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
        btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        if ( imgTitle != null && Settings.HideImageTitle ) {
            imgTitle.setVisibility(View.GONE);
        }
        if ( TitleBar != null && Settings.ShowTitleBar ) {
            TitleBar.setVisibility(View.VISIBLE);
        } else if ( TitleBar != null ) {
            TitleBar.setVisibility(View.GONE);
        }
        if ( btnCloseWindow != null ) {
            btnCloseWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing returns RESULT_CANCELED to the caller without sending anything.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        btnSend = (Button)findViewById(R.id.btnPayPalSend);
        AccountRow = (TableRow)findViewById(R.id.fromAccountRow);
        TypeRow = (TableRow) findViewById(R.id.PayPalTypeRow);
        RecipientRow = (TableRow) findViewById(R.id.RecipientRow);
        AmountRow = (TableRow) findViewById(R.id.PayPalAmountRow);
        MessageRow = (TableRow) findViewById(R.id.MessageRow);
        txtAmount = (EditText)findViewById(R.id.txtAmount);
        txtMessage = (EditText)findViewById(R.id.txtPayPalMessage);
        txtRecipient = (EditText)findViewById(R.id.txtPayPalRecipient);
        lblAccount = (TextView)findViewById(R.id.txtPayPalFromAccount);
        lblType = (TextView)findViewById(R.id.txtPayPalType);
        AccountRow.setOnClickListener(this);
        TypeRow.setOnClickListener(this);
        txtRecipient.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Re-run on every edit so the type row shows or hides as the recipient becomes
                // non-empty or empty.
                setRowVisibility();

            }	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        txtAmount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                setRowVisibility();

                // keep at most two digits after the decimal point
                String strInput = s.toString();
                int pos = strInput.indexOf(".");
                if ( pos >= 0 ) {
                    // size counts the characters after the first dot. For "12.345", pos is 2 and
                    // size is 6 - 2 - 1 = 3, so the text is cut to subSequence(0, 5), "12.34".
                    // That edit runs this watcher again, which now finds size 2 and stops.
                    int size = strInput.length() - pos -1;
                    if ( size > 2 ) {
                        txtAmount.setTextKeepState(txtAmount.getText()
                                .subSequence(0, pos + 3));
                    }                    
                }
            }	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        if ( txtTitle != null && TitleBar != null && Settings.ShowTitleBar ) {
            txtTitle.setText(R.string.ui_PayPalSendMoneyLabel);
        }
        // No account is selected yet, so this hides the recipient, type, amount and message rows.
        setRowVisibility();
    }

    /**
     * This session check returns early; the branches below do not run after
     * onSessionTimeout.
     */
    public void onClick(View v) {

        if ( this.HasSessionTimedOut() ) {
            this.onSessionTimeout();
            return;
        }
        if (v.getId() == R.id.fromAccountRow) {

            if ( this.HasSessionTimedOut() ) {
                this.onSessionTimeout();
            } else {
                // Account selection and type selection both use request code 0; onActivityResult
                // tells them apart by the IntentType extra.
                Intent intent = new Intent(PayPalPaymentView.this, BillPayAccountSelectView.class);
                startActivityForResult(intent, 0);
            }

        } else if (v.getId() == R.id.imgContacts ) {

            // Request code 1337 routes the picked contact to onActivityResult, which fills the
            // recipient or opens a phone or e-mail list.
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people"));
            startActivityForResult(intent, 1337);

        } else if (v.getId() == R.id.PayPalTypeRow) {

            Intent intent = new Intent(PayPalPaymentView.this, PayPalTypeSelectView.class);
            startActivityForResult(intent,0);

        } else if (v.getId() == R.id.btnPayPalSend) {

            // CheckValues returns 0 when the form is valid; otherwise it returns the string
            // resource id of the first problem found.
            int errorMessage =  this.CheckValues();
            if ( errorMessage > 0 ) {
                DialogUtility.ShowNoReturnDialog(PayPalPaymentView.this, getResources().getString(errorMessage));
            }
            else {
                if ( this.HasSessionTimedOut() ) {
                    this.onSessionTimeout();
                } else {
                    final PayPalPayment payment = new PayPalPayment();
                    // CheckValues returns 0 only after this text has parsed as a number within
                    // range.
                    payment.setAmount(Double.parseDouble(txtAmount.getText().toString()));
                    payment.setAccountId(selectedAccount.getId());
                    // This is the same letter test as in CheckValues: text whose upper-case and
                    // lower-case forms differ contains letters, so it is kept as typed, as an
                    // e-mail address.
                    if ( !txtRecipient.getText().toString().toUpperCase().equals(txtRecipient.getText().toString().toLowerCase()) ) {
                        payment.setRecipient(txtRecipient.getText().toString());
                    } else {
                        // phone number: strip everything but digits
                        String source = txtRecipient.getText().toString();
                        // Each non-digit has all its occurrences removed, and the index steps back
                        // because the string shrank under it. For "(123) 456-7890", "(" goes at
                        // index 0, then ")" and the space at index 3, then "-" at index 6, leaving
                        // "1234567890".
                        for ( int nCount = 0; nCount < source.length(); nCount++ ) {
                            if ( !Character.isDigit(source.charAt(nCount)) ) {
                                source = source.replace(String.valueOf(source.charAt(nCount)), "");
                                nCount--;
                            }
                        }
                        payment.setRecipient(source.toString());
                    }
                    payment.setTransactionType(this._paymentType);
                    payment.setMessage(txtMessage.getText().toString().trim());

                    // The payment is built before the dialog and captured as final, so the send
                    // button submits exactly what the confirmation text shows; cancel only
                    // dismisses.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(GetConfirmPaymentDisplay(payment));
                    builder.setTitle(getResources().getString(R.string.ui_PayPalConfirmationTitle));
                    builder.setNegativeButton(getResources().getString(R.string.ui_PayPalCancelButtonLabel), null);
                    builder.setPositiveButton(getResources().getString(R.string.ui_PayPalSendButtonLabel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, int which) {
                                    // The session is checked again because time can pass while the
                                    // dialog is open.
                                    if ( HasSessionTimedOut() ) {
                                        onSessionTimeout();
                                    } else {
                                        AddPayment(payment);
                                    }
                                }
                            }
                    );
                    builder.show();
                }
            }
        }
    }

    private String GetConfirmPaymentDisplay(PayPalPayment payment) {
        String result;

        // _paymentType and selectedAccount must be non-null here; onClick reaches this only after
        // CheckValues has rejected either being null.
        String type = _paymentType.getType().equalsIgnoreCase("SERVICE") ? getResources().getString(R.string.ui_PayPalPaymentTypeServiceShort) : getResources().getString(R.string.ui_PayPalPaymentTypePersonalShort);

        // Builds account, recipient, type and currency-formatted amount lines, then a blank line
        // and the confirmation prompt, each line ending in a newline.
        result = getResources().getString(R.string.ui_PayPalHistoryAccountLabel) + " " + selectedAccount.getDisplayName() + "\n";
        result += getResources().getString(R.string.ui_PayPalHistoryRecipientLabel) + " " + payment.getRecipient() + "\n";
        result += getResources().getString(R.string.ui_PayPalHistoryTypeLabel) + " " + type + "\n";
        result += getResources().getString(R.string.ui_PayPalHistoryAmountLabel) + " " + Formatters.FormatCurrency(payment.getAmount()) + "\n\n";
        result += getResources().getString(R.string.ui_PayPalSendConfirmMessage) + "\n";

        return result;

    }

    /**
     * Remembers the last task started and its payment so onMFACodeCheckComplete can run the same
     * task again after a successful code check; OnAddPaymentComplete clears both.
     */
    private String ActiveTaskName;
    private PayPalPayment ActivePayment;

    private void AddPayment(PayPalPayment payment) {
        if ( this.HasSessionTimedOut() ) {
            this.onSessionTimeout();
        } else {
            PayPalAddPaymentTask task;

            ActiveTaskName = PayPalAddPaymentTask.class.getName();
            ActivePayment = payment;

            // This activity implements the task's completion listener and is handed to the task;
            // the outcome is handled in OnAddPaymentComplete.
            task = new PayPalAddPaymentTask(PayPalPaymentView.this, payment);
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 for the account and type pickers, 1337 for the contact picker, 1340 for
        // the phone list and 1341 for the e-mail list.
        switch (requestCode) {
            case 0:
                // Result code 4 carries the name of a view to retry. Only BillPayAccountSelectView
                // is reopened, and any exception here, such as from missing data, shows the
                // standard error.
                if ( resultCode == 4 ) {
                    try {
                        String retryView = data.getStringExtra("org.bravovan.ibranch.ActiveView");
                        if ( retryView.equalsIgnoreCase("BillPayAccountSelectView") ) {
                            Intent intent = new Intent(PayPalPaymentView.this, BillPayAccountSelectView.class);
                            PayPalPaymentView.this.startActivityForResult(intent, 0);
                        }
                    } catch (Exception ex) {
                        DialogUtility.ShowNoReturnDialog(PayPalPaymentView.this, GetStandardErrorMessage());
                    }
                } else if ( resultCode == RESULT_OK ) {

                    String intent = "";
                    if ( data != null ) {
                        intent = data.getStringExtra("org.bravovan.ibranch.IntentType");
                        // An IntentType that is set and is not the account tag marks a
                        // type-selection result. A null, empty or account tag falls through to the
                        // account branch below.
                        if (intent != null && !intent.equalsIgnoreCase("") &&
                            !intent.equalsIgnoreCase("org.bravovan.ibranch.ACCOUNTSELECTEDITEM") ) {
                            if (intent.equalsIgnoreCase("org.bravovan.ibranch.PayPalPaymentType") ) {
                                PayPalPaymentType type = PayPalUtility.DeserializePayPalPaymentType(data.getStringExtra("org.bravovan.ibranch.PayPalPaymentType"));
                                // A type that cannot be deserialized closes this screen.
                                if ( type == null ) {
                                    finish();
                                    return;
                                }
                                _paymentType = type;
                                if ( _paymentType.getType().equalsIgnoreCase("SERVICE") ) {
                                    lblType.setText(getResources().getString(R.string.ui_PayPalPaymentTypeServiceShort));
                                } else {
                                    lblType.setText(getResources().getString(R.string.ui_PayPalPaymentTypePersonalShort));
                                }
                            }
                        } else {

                            // Without the ACCOUNTSELECTEDITEM extra this is null, which also
                            // closes the screen.
                            AccountInfo sourceAccount = GetSelectedAccount(data);
                            if (sourceAccount == null) {
                                finish();
                                return;
                            }
                            selectedAccount = sourceAccount;
                            lblAccount.setText(sourceAccount.toString2());
                            RecipientRow.setVisibility(View.VISIBLE);
                        }
                        setRowVisibility();
                    }
                } else if ( resultCode == 7) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case 1337:
                if (resultCode == RESULT_OK ) {
                    try {
                        ContactInfo contact = ContactAccessor.getInstance().loadContact(this.getContentResolver(), data.getData());
                        // Phone numbers take precedence: one fills the recipient directly and
                        // several open PhoneListView. E-mail addresses are tried the same way only
                        // when there are no phones. With neither, or on any error, the recipient
                        // is cleared.
                        if ( contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() == 1 ) {
                            txtRecipient.setText(contact.getPhoneNumbers().get(0));
                        } else if (contact.getPhoneNumbers() != null && contact.getPhoneNumbers().size() > 1 ) {
                            Intent listIntent = new Intent(this, PhoneListView.class);
                            listIntent.putExtra("org.bravovan.ibranch.PHONELIST", contact.getPhoneNumbers());
                            PayPalPaymentView.this.startActivityForResult(listIntent, 1340);
                        } else if ( contact.getEmailAddresses() != null && contact.getEmailAddresses().size() == 1 ) {
                            txtRecipient.setText(contact.getEmailAddresses().get(0));
                        } else if ( contact.getEmailAddresses() != null && contact.getEmailAddresses().size() > 1 ) {
                            Intent listIntent = new Intent(this, EmailListView.class);
                            listIntent.putExtra("org.bravovan.ibranch.EMAILLIST", contact.getEmailAddresses());
                            PayPalPaymentView.this.startActivityForResult(listIntent, 1341);
                        } else {
                            txtRecipient.setText("");
                        }
                    } catch ( Exception err ) {
                        txtRecipient.setText("");
                    }
                }
                break;
            case 1340:
                // A chosen phone fills the recipient, and its watcher then updates the rows; an
                // empty or missing choice clears it, and null data leaves it unchanged.
                if ( data != null )
                {
                    try {
                        String phone = data.getStringExtra("org.bravovan.ibranch.PHONESELECTEDITEM");
                        if ( phone != null && !phone.equalsIgnoreCase("")) {
                            txtRecipient.setText(phone);
                        } else {
                            txtRecipient.setText("");
                        }
                    } catch ( Exception err ) {
                        txtRecipient.setText("");
                    }
                }
                break;
            // Handled like 1340, for an address chosen from EmailListView.
            case 1341:
                if ( data != null )
                {
                    try {
                        String email = data.getStringExtra("org.bravovan.ibranch.EMAILSELECTEDITEM");
                        if ( email != null && !email.equalsIgnoreCase("")) {
                            txtRecipient.setText(email);
                        } else {
                            txtRecipient.setText("");
                        }
                    } catch ( Exception err ) {
                        txtRecipient.setText("");
                    }
                }
                break;
        }
    }

    private AccountInfo GetSelectedAccount(Intent data) {
        AccountInfo result = null;
        // Returns null when the extra is absent; the extra is read as a Serializable and cast to
        // the serialized account string.
        if ( data.hasExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM") ) {
            result = AccountInfoUtility.DeserializeAccountInfo((String)data.getSerializableExtra("org.bravovan.ibranch.ACCOUNTSELECTEDITEM"));
        }
        return result;
    }

    private int CheckValues() {
        // Starts as the no-amount message, which stays the result when the amount is empty or
        // fails to parse, since the catch below swallows the error.
        int result = R.string.ui_BillPayNoAmountEnteredMessage;
        if ( selectedAccount == null ) {
            result = R.string.ui_BillPayNoSourceAccountSelectedMessage;
        } else if ( _paymentType == null ) {
            result = R.string.ui_PayPalNoTypeSelectedMessage;
        } else {
            // a recipient containing letters is treated as an e-mail address, otherwise as a phone number
            String recipient = txtRecipient.getText().toString();
            if (!recipient.toUpperCase().equals(recipient.toLowerCase())) {
                // Accepts word characters, dots or hyphens, then an @, one or more dot-terminated
                // labels, and a final 2 to 4 letters, matched case-insensitively against the whole
                // string.
                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", java.util.regex.Pattern.CASE_INSENSITIVE);
                java.util.regex.Matcher matcher = pattern.matcher(recipient);
                if (!matcher.matches() ) {
                    return R.string.ui_PayPalInvalidEmail;
                }
            }
            else {
                // Ten digits in 3-3-4 groups, the first group optionally in parentheses, with an
                // optional space or hyphen after the first and second groups. "(123) 456-7890",
                // "123-456-7890" and "1234567890" pass; seven or eleven digits fail.
                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$");
                java.util.regex.Matcher matcher = pattern.matcher(recipient);
                if ( !matcher.matches() ) {
                    return R.string.ui_PayPalInvalidPhone;
                }
            }

            try {
                // Result 0 is set only when both bounds pass: "0.5" yields the too-small message
                // and "1000000" the too-large one.
                if ( !txtAmount.getText().toString().equalsIgnoreCase("")) {
                    // The allowed range is 1.0 to 999999.99 inclusive.
                    if (Double.parseDouble(txtAmount.getText().toString()) > 999999.99){
                        result = R.string.ui_PayPalInvalidAmountLarge;
                    }
                    else if (Float.parseFloat(txtAmount.getText().toString()) < 1.0) {
                        result = R.string.ui_PayPalInvalidAmountSmall;
                    }
                    else {
                        result = 0;
                    }
                }
            }
            catch ( Exception e ) {}
        }
        return result;
    }

    /**
     * Result code 201 tells the caller the session expired.
     */
    public void onSessionTimeout() {
        setResult(201);
        finish();
    }

    @Override
    public void onMFACodeCheckComplete(boolean codeSuccess, String errorMessage) {
        if ( this.HasSessionTimedOut() ) {
            this.onSessionTimeout();
        } else if ( codeSuccess ) {
            if ( ActiveTaskName.equalsIgnoreCase(PayPalAddPaymentTask.class.getName()) ) {
                if ( this.ActivePayment != null ) {
                    PayPalAddPaymentTask task = new PayPalAddPaymentTask(this, this.ActivePayment);
                    task.execute();
                } else {
                    DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_BillPayAddPaymentFailedMessage));
                }
            }
        } else {
            super.onMFACodeCheckComplete(codeSuccess, errorMessage);
        }
    }

    @Override
    public void OnAddPaymentComplete(Message msg) {
        // Both are cleared first so a later code check does not resend this payment.
        ActivePayment = null;
        ActiveTaskName = "";
        // arg1 of 0 means failure; msg.obj, when present, is appended on its own line.
        if ( msg.arg1 == 0 ) {
            String messageUIText = getResources().getString(R.string.ui_BillPayAddPaymentFailedMessage);
            if ( msg.obj != null ) {
                messageUIText += "\n" + msg.obj;
            }
            DialogUtility.ShowNoReturnDialog(PayPalPaymentView.this, messageUIText);
        } else {
            // The history cache key uses the month and year in the server time zone named in
            // resources; Calendar.MONTH is zero-based and is joined to the year with no separator.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
            DataCache.clear("mobilecommonPayPalHistory_" + String.valueOf(cal.get(Calendar.MONTH)) + String.valueOf(cal.get(Calendar.YEAR)));
            DialogUtility.ShowDialog(
                    PayPalPaymentView.this,
                    getResources().getString(R.string.ui_PayPalAddPaymentSuccessMessage),
                    7
            );
        }
    }

    /**
     * Reveals the form step by step. With no account, the recipient, type, amount and message rows
     * are hidden. With an account, the recipient row shows; a non-empty recipient shows the type
     * row; a chosen type shows the amount row; and a non-empty amount shows the message row.
     * INVISIBLE keeps each hidden row's space in the layout.
     */
    private void setRowVisibility() {
        if ( selectedAccount == null ){
            MessageRow.setVisibility(View.INVISIBLE);
            TypeRow.setVisibility(View.INVISIBLE);
            RecipientRow.setVisibility(View.INVISIBLE);
            AmountRow.setVisibility(View.INVISIBLE);
        }

        else {
            RecipientRow.setVisibility(View.VISIBLE);
            if (txtRecipient.getText().toString().equalsIgnoreCase("")) {
                MessageRow.setVisibility(View.INVISIBLE);
                TypeRow.setVisibility(View.INVISIBLE);
                AmountRow.setVisibility(View.INVISIBLE);
            } else {
                TypeRow.setVisibility(View.VISIBLE);
                if (this._paymentType == null) {
                    MessageRow.setVisibility(View.INVISIBLE);
                    AmountRow.setVisibility(View.INVISIBLE);
                } else {
                    AmountRow.setVisibility(View.VISIBLE);
                    if (txtAmount.getText().toString().equalsIgnoreCase("")) {
                        MessageRow.setVisibility(View.INVISIBLE);
                    } else {
                        // The send button gets its listener only at this last step and keeps it
                        // even if a field is later cleared, so CheckValues still guards each send.
                        btnSend.setOnClickListener(this);
                        MessageRow.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
