/*
 * Compound layout that inflates an address row and keeps the last address it was given. Both
 * constructors cast the context to GlobalBaseActivity and inflate the same layout. setAddress
 * writes the text into the inflated label and stores a copy that getAddress returns. The click,
 * touch, item-click and loading callbacks have empty bodies, so setAddress is the only member that
 * changes state.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;

public class AddressView extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, ItemClickListener, AddressListener {
    TextView addressView;
    TextView labelView;
    String address;
    RelativeLayout container;
    DMSButtonWhite saveButton;
    ProgressBar progressBar;
    private final GlobalBaseActivity activity;

    public AddressView(Context context) {
        super(context);
        // The cast throws ClassCastException when the view is built with any context that is not a
        // GlobalBaseActivity.
        activity = (GlobalBaseActivity) context;
        inflateLayout(context);
    }

    public AddressView(Context context, AttributeSet attributeSet) {
        super(context);
        activity = (GlobalBaseActivity) context;
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because the layout is attached to this view, inflate returns this AddressView itself, so
        // the lookups search the freshly inflated children.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.ct_layout_address_customer_fragment, this, true);
        addressView = root.findViewById(R.id.tv_address);
        saveButton = root.findViewById(R.id.ll_save_address);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onItemClick(int i, View view, Object o) {

    }

    @Override
    public void setAddressLoading(boolean enabled) {

    }

    @Override
    public void setAddress(String address) {
        addressView.setText(address);
        this.address = address;
    }

    public String getAddress() {
        // Returns null until setAddress has been called at least once.
        return this.address;
    }
}
