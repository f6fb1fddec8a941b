/*
 * One reusable row view. The constructor inflates the layout into itself and caches its text
 * views. bind fills those views from a customer and keeps that customer. A tap anywhere on the row
 * reports clickAction, the view and the bound customer to the listener set through setListener.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.function.util.DateUtils;

/**
 * Row of a customer the staff has not sold to this month: number, code and name, address, route,
 * last order, last month's revenue and visits this month. A tap sends the row's action with the
 * customer to the listener.
 */
public class CustomerItemView extends LinearLayout implements View.OnClickListener {
	/**
	 * Sent back with each tap, so one listener can tell rows of different lists apart.
	 */
	private final int clickAction;
	private final TextView numberView;
	private final TextView customerView;
	private final TextView addressView;
	private final TextView routeView;
	private final TextView lastOrderView;
	private final TextView revenueView;
	private final TextView visitCountView;
	private ItemClickListener listener;
	private VisitReport.VisitListener customer;

	public CustomerItemView(Context context, int clickAction) {
		super(context);
		this.clickAction = clickAction;
		// Attached to this view as root, so the views found next are its children.
		LayoutInflater.from(context).inflate(R.layout.layout_customer_item_view, this, true);
		numberView = (TextView) findViewById(R.id.tvNo);
		customerView = (TextView) findViewById(R.id.tvCustomer);
		addressView = (TextView) findViewById(R.id.tvAddress);
		routeView = (TextView) findViewById(R.id.tvRoute);
		lastOrderView = (TextView) findViewById(R.id.tvLastOrder);
		revenueView = (TextView) findViewById(R.id.tvRevenue);
		visitCountView = (TextView) findViewById(R.id.tvVisitCount);
		setOnClickListener(this);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the customer at position (numbered from 1); markSelected highlights a selected one.
	 */
	public void bind(int position, VisitReport.VisitListener customer, boolean markSelected) {
		this.customer = customer;
		// position is 0-based and the shown number adds 1, so position 0 reads "1".
		numberView.setText(String.valueOf(position + 1));
		customerView.setText(customer.customerCode + " - " + customer.customerName);
		addressView.setText(customer.address);
		routeView.setText(customer.route);
		lastOrderView.setText(customer.lastOrder);
		revenueView.setText(DateUtils.formatNumber(customer.previousMonthRevenue, ""));
		visitCountView.setText(customer.visitCount);
		// Selected only when both markSelected and the customer's own flag are true, so a reused
		// row is cleared otherwise.
		setSelected(markSelected && customer.selected);
	}

	@Override
	public void onClick(View v) {
		// Without a listener a tap does nothing; before any bind, the customer passed on is null.
		if (listener != null) {
			listener.onItemClick(clickAction, this, customer);
		}
	}
}
