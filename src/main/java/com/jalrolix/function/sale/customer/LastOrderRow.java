/*
 * Table row for one recent order, showing its position, order number, approval date, item count
 * and total, or a single no-result message instead. bindOrder fills every column from the order
 * summary and hides the message. showEmpty does the reverse, hiding each data column and showing
 * the message.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.OrderSummary;
import com.jalrolix.function.util.DateUtils;

public class LastOrderRow extends TableRow implements View.OnClickListener{
	Context context;
	View rowView;
	
	TextView numberView;
	public TextView orderCodeView;
	TextView dateView;
	TextView skuView;
	TextView moneyView;
	TextView emptyView;
	
	public LastOrderRow(Context con) {
		super(con);
		this.context = con;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.layout_customer_last_order_row,
				this);
		numberView = rowView.findViewById(R.id.tvNum);
		orderCodeView = rowView.findViewById(R.id.tvOrderCode);
		// Order numbers are left-aligned and vertically centred; this is set after inflation, so
		// it replaces any gravity the layout gives them.
		orderCodeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		dateView = rowView.findViewById(R.id.tvDate);
		skuView = rowView.findViewById(R.id.tvSKU);
		moneyView = rowView.findViewById(R.id.tvMoney);
		emptyView = rowView.findViewById(R.id.tvNoResult);
	}

	public void bindOrder(OrderSummary orderSummary, int pos) {
		// Appending an empty string turns the int position into its decimal text (3 becomes "3");
		// passing the bare int to setText would be treated as a resource id.
		numberView.setText(pos + "");
		orderCodeView.setText(orderSummary.getSaleOrder().orderNumber);
		dateView.setText(orderSummary.getSaleOrder().approveDate);
		moneyView
				.setText(DateUtils.formatNumber(Double.valueOf(orderSummary.getSaleOrder().total), "f"));
		skuView.setText(orderSummary.getSku() + "");
		emptyView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		numberView.setVisibility(View.GONE);
		orderCodeView.setVisibility(View.GONE);
		dateView.setVisibility(View.GONE);
		moneyView.setVisibility(View.GONE);
		skuView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {

	}
}
