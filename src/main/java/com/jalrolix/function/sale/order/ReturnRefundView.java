/*
 * Builds the content of a refund popup: a spinner with two refund choices and an accept button.
 * These are inflated as a separate view that callers get from getContentView, not added as
 * children of this LinearLayout. The spinner keeps selectedIndex up to date, getSelectedType turns
 * that index into TYPE_OWE or TYPE_REFUND, and the accept button reports actionCode and the
 * attached OrderItem to the listener set by the caller.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.util.DateUtils;

@SuppressLint("ViewConstructor")
public class ReturnRefundView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_OWE = 2;
    public static final int TYPE_REFUND = 3;
    private Spinner refundSpinner;
    private Button acceptButton;
    private View rootView;
    private ItemClickListener listener;
    private int actionCode;
    private OrderItem data;
    private int selectedIndex = 0;
    /**
     * Filled before the constructor body runs; the order matters because index 0 maps to TYPE_OWE
     * and index 1 to TYPE_REFUND in getSelectedType.
     */
    private String[] refundTypes = {
            DateUtils
                    .getString(R.string.TEXT_REFUND_DIS_OWE_CUS),
            DateUtils
                    .getString(R.string.TEXT_REFUND_DIS_REFUND_CUS)};

    private GlobalBaseActivity activity;

    public ReturnRefundView(Context context) {
        super(context);
        // The context must be a GlobalBaseActivity, whose inflater initViews uses.
        activity = (GlobalBaseActivity) context;
        initViews();
    }


    @SuppressLint("InflateParams")
    private void initViews() {
        LayoutInflater li = activity.getLayoutInflater();
        rootView = li.inflate(
                R.layout.pop_up_layout_return_order_refund_view, null);
        acceptButton = (Button) rootView.findViewById(R.id.btAccept);
        acceptButton.setOnClickListener(this);
        refundSpinner = (Spinner) rootView.findViewById(R.id.spRefundType);
        StringSpinnerAdapter refundAdapter = new StringSpinnerAdapter(
                activity, R.layout.simple_spinner_item, refundTypes);
        refundSpinner.setAdapter(refundAdapter);
        refundSpinner.setOnItemSelectedListener(this);
    }

    public OrderItem getData() {
        return data;
    }

    public void setData(OrderItem data) {
        this.data = data;
    }

    public View getContentView() {
        return rootView;
    }

    public void setContentView(View rootView) {
        this.rootView = rootView;
    }

    public int getSelectedType() {
        // Adds 2 to the index: index 0 gives TYPE_OWE (2) and index 1 gives TYPE_REFUND (3);
        // TYPE_DEFAULT is never returned.
        return selectedIndex + TYPE_OWE;
    }

    /**
     * Changes only the stored index used by getSelectedType; the spinner's displayed choice does
     * not move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    @Override
    public void onClick(View v) {
        // Nothing is reported until setListener has been called; actionCode is 0 if setActionCode
        // was never called.
        if (v == acceptButton && listener != null) {
            listener.onItemClick(actionCode, v, data);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int pos, long id) {
        if (spinner == refundSpinner) {
            if (selectedIndex != pos) {
                selectedIndex = refundSpinner.getSelectedItemPosition();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
