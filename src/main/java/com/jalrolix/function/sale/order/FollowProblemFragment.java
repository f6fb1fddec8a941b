/*
 * A footer view that inflates its layout into itself and fills two text rows from a customer. It
 * sets no click listener, so the screen that owns it must attach its own handling to detailButton.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.util.DateUtils;

/**
 * Footer of the sales staff's customer location map: the customer's code, name and address, and
 * the button that saves the position picked on the map (the screen listens to detailButton).
 */
public class FollowProblemFragment extends LinearLayout {
	TextView customerNameView;
	TextView customerAddressView;
	public DMSButtonWhite detailButton;

	public FollowProblemFragment(Context context) {
		super(context);
		// Because inflate is given this as root, it attaches the layout to this LinearLayout and
		// returns it, so the lookups search this view's own children.
		View v = LayoutInflater.from(context).inflate(R.layout.od_layout_customer_location_info, this);
		customerNameView = (TextView) v.findViewById(R.id.tvCustomerName);
		customerAddressView = (TextView) v.findViewById(R.id.tvCustomerAddress);
		detailButton = (DMSButtonWhite) v.findViewById(R.id.btUpdate);
		// The label comes from the app's current-language strings through DateUtils.getString, not
		// from this view's Context.
		detailButton.setText(DateUtils.getString(R.string.TITLE_LOCATION_UPDATE));
	}

	/**
	 * Shows the customer as "code - name" and its address.
	 */
	public void bindCustomer(CustomerDto customer) {
		customerNameView.setText(customer.getCustomerCode() + " - " + customer.getCustomerName());
		// The address line is the resource label followed by a space and the address.
		customerAddressView.setText(DateUtils.getString(R.string.TEXT_ADDRESS_DOTS) + " " + customer.getAddress());
	}
}
