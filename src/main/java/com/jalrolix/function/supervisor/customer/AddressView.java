/*
 * A LinearLayout that inflates the customer address layout into itself and shows one address
 * string, keeping the last value set so callers can read it back. Both constructors cast the
 * context to GlobalBaseActivity, so the view must be created inside such an activity or
 * construction throws ClassCastException. The layout is inflated in the constructor, so
 * addressText is ready before any setAddress call.
 */
package com.jalrolix.function.supervisor.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.sale.customer.AddressListener;

public class AddressView extends LinearLayout implements OnClickListener, OnTouchListener, ItemClickListener,
		AddressListener {

	/**
	 * Held only from the constructor cast; a non-GlobalBaseActivity context fails there rather
	 * than later.
	 */
	private final GlobalBaseActivity activity;

	TextView addressText;
	DMSButtonWhite saveButton;
	TextView titleView;
	String address;

	public AddressView(Context context) {
		super(context);
		activity = (GlobalBaseActivity) context;
		inflateLayout(context);
	}

	public AddressView(Context context, AttributeSet attrs) {
		// attrs is passed to super, so LinearLayout reads its own XML attributes for this view.
		super(context, attrs);
		activity = (GlobalBaseActivity) context;
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root and attachToRoot true, inflate adds the layout as a child of this view
		// and returns this view, so the lookups below search this view's own children.
		ViewGroup layout = (ViewGroup) vi.inflate(R.layout.ct_layout_address_customer_fragment, this, true);
		addressText = (TextView) layout.findViewById(R.id.tv_address);
		saveButton = (DMSButtonWhite) layout.findViewById(R.id.ll_save_address);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void setAddress(String address) {
		// Updates both the on-screen text and the stored field, so getAddress returns exactly the
		// string passed here, not whatever the TextView later shows.
		addressText.setText(address);
		this.address = address;
	}

	@Override
	public void onItemClick(int action, View control, Object data) {

	}

	/**
	 * Returns null until setAddress has been called.
	 */
	public String getAddress() {
		return address;
	}

	@Override
	public void setAddressLoading(boolean enabled) {

	}

}
