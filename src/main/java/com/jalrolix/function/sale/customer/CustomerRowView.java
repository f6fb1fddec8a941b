/*
 * Shows one customer in a list row. The constructor supplies the row layout, createViews finds the
 * five text views and makes the code view clickable, and bind fills them from a CustomerDto and
 * tints the row by status; clone and copy both return a new, unbound row for the same context.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.common.control.FormRow;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;

public class CustomerRowView extends FormRow {
	/**
	 * Customer passed to the latest bind call; each bind replaces it.
	 */
	private CustomerDto info;
	private TextView sttView;
	private TextView codeView;
	private TextView addressView;
	private TextView phoneView;
	private TextView statusView;

	@Override
	public Object clone() {
		return copy();
	}

	public CustomerRowView(Context context) {
		super(context, R.layout.newcus_layout_create_new_customer_row);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected View[] createViews(Object... params) {
		sttView = (TextView) findContentView(R.id.tvSTT);
		codeView = (TextView) findContentView(R.id.tvTKH);
		addressView = (TextView) findContentView(R.id.tvDiaChi);
		phoneView = (TextView) findContentView(R.id.tvDienThoai);
		statusView = (TextView) findContentView(R.id.tvTrangThai);
		codeView.setOnClickListener(this);
		return null;
	}

	@Override
	public void bind(int position, Object item) {
		// The item must be a CustomerDto, or the cast throws ClassCastException; the views used
		// below are set only by createViews, which must have run first.
		info = (CustomerDto) item;
		sttView.setText(String.valueOf(info.rowNumber));
		codeView.setText(info.customerName);
		addressView.setText(info.address);
		phoneView.setText(info.phone);
		statusView.setText(info.statusText);
		// Status 4 tints the row red and status 3 orange; any other status leaves the row color
		// unchanged.
		if (info.status == 4) {
			setRowColor(BitmapUtil.getColor2(R.color.RED));
		} else if (info.status == 3) {
			setRowColor(BitmapUtil.getColor2(R.color.OGRANGE));
		}
	}

	@Override
	public FormRow copy() {
		return new CustomerRowView(context);
	}
}
