/*
 * Lets the user choose between the SERVICE and PERSONAL payment types from a one-section grouped
 * list, then returns the choice to the activity that started it. The chosen type is serialized
 * into the result along with an IntentType tag. PayPalPaymentView uses that tag to tell this
 * result apart from an account selection that arrives under the same request code.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.GroupedListItemAdapter;
import org.bravovan.mobilecommon.adapters.PayPalPaymentTypeItemAdapter;
import org.bravovan.mobilecommon.data.PayPalPaymentType;
import org.bravovan.mobilecommon.shared.PayPalUtility;

/**
 * Allows PayPal payment type selection.
 */
public class PayPalTypeSelectView extends BaseListView {

    /**
     * Static switches for the optional title bar; they take effect only if set before the activity
     * is created.
     */
    public static class Settings {
        public static boolean ShowTitleBar = false;
        public static boolean HideImageTitle = false;
    }

    private RelativeLayout TitleBar = null;
    private ImageButton btnCloseWindow = null;
    private TextView txtTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listselectview);

        TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
        btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        if ( TitleBar != null && Settings.ShowTitleBar ) {
            TitleBar.setVisibility(View.VISIBLE);
        } else if ( TitleBar != null ) {
            TitleBar.setVisibility(View.GONE);
        }
        if ( btnCloseWindow != null ) {
            btnCloseWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        if ( txtTitle != null && TitleBar != null && Settings.ShowTitleBar ) {
            txtTitle.setText(R.string.ui_PayPalPaymentTypeTitle);
        }

        // The two choices are fixed here; PayPalPaymentView shows SERVICE with the service label
        // and any other type with the personal label.
        ArrayList<PayPalPaymentType> myItems = new ArrayList<PayPalPaymentType>();
        myItems.add(new PayPalPaymentType("SERVICE"));
        myItems.add(new PayPalPaymentType("PERSONAL"));


        // create the grouped list adapter
        this.setTitle(this.getResources().getString(R.string.ui_PayPalPaymentTypeTitle));
        if (myItems != null)
        {
            // Read before any adapter is set, so -1 (no visible rows) is mapped to row 0 below.
            int topPosition = getListView().getLastVisiblePosition();
            // The row height comes from a string resource and must parse as an integer.
            String rowHeight = this.getResources().getString(R.string.ui_BillPayFreqListRowHeight);
            PayPalPaymentTypeItemAdapter aliasAdapter =
                    new PayPalPaymentTypeItemAdapter(this, myItems, Integer.parseInt(rowHeight));
            GroupedListItemAdapter adapter = new GroupedListItemAdapter(this);
            adapter.addSection(this.getResources().getString(R.string.ui_PayPalPaymentTypeTitle), aliasAdapter);
            this.setListAdapter(adapter);
            this.getListView().setSelection(topPosition <= -1 ? 0 : topPosition);
        }
    }

    public void onListItemClick (ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);

        // The intent that started this activity is reused as the result data, so any extras it
        // carried go back along with the choice.
        Intent data = this.getIntent();

        PayPalPaymentType selectedItem = (PayPalPaymentType) parent.getItemAtPosition(position);
        // With no item at that position, RESULT_OK is still returned, but without the type or
        // IntentType extras.
        if ( selectedItem != null ) {
            data.putExtra("org.bravovan.ibranch.PayPalPaymentType",
                    PayPalUtility.SerializePayPalPaymentType(selectedItem));
            data.putExtra("org.bravovan.ibranch.IntentType", "org.bravovan.ibranch.PayPalPaymentType");
        }
        this.setResult(RESULT_OK, data);
        finish();
    }
    
}
