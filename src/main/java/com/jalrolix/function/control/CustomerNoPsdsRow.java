/*
 * Builds one table row that lists a customer with its sequence number, code, name and address. The
 * constructor inflates the row layout into this row and caches the four text views. Callers then
 * call bind for each customer, which copies values from the nested customer record into those
 * views.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;

public class CustomerNoPsdsRow extends TableRow implements View.OnClickListener {
	private View rowView;
	
	//So thu tu ban ghi
	private TextView sttView;
	
	//Ten khach hang
	private TextView customerNameView;
	
	//Ma khach hang
	private TextView customerCodeView;
	
	//Dia chi khach hang
	private TextView streetView;
	
	
	public CustomerNoPsdsRow(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		rowView = li.inflate(R.layout.layout_staff_info_cus_no_psds_in_month_row, this);
		
		// The click listener goes on the inner view with id row, not on this outer TableRow, so
		// taps on the inflated content reach onClick.
		TableRow row = (TableRow) rowView.findViewById(R.id.row);
		row.setOnClickListener(this);
		
		sttView = (TextView) rowView.findViewById(R.id.tvSTT);
		customerCodeView = (TextView) rowView.findViewById(R.id.tvCusCode);
		customerNameView = (TextView) rowView.findViewById(R.id.tvCusName);
		streetView = (TextView) rowView.findViewById(R.id.tvCusStreet);
	}
	
	/**
	 * stt is shown exactly as given, so callers decide whether numbering starts at 0 or 1. Both
	 * customer and customer.customer must be non-null, or reading their fields throws a
	 * NullPointerException.
	 */
	public void bind(CustomerDetailModel customer, int stt) {
		sttView.setText("" + stt);
		customerCodeView.setText(customer.customer.customerCode);
		customerNameView.setText(customer.customer.customerName);
		streetView.setText(customer.customer.getAddress());		
	}

	@Override
	public void onClick(View v) {
	}
}
