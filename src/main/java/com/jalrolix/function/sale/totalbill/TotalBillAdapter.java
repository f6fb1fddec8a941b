/*
 * Shows accumulated sales-plan rows, one per item, for TotalBillAccumulatedFragment. getView
 * reuses rows through a ViewHolder kept in each row's tag, fills the amount and quantity columns
 * from the item, and asks the fragment for the next page when the last row is drawn. The same list
 * backs this adapter's count and lookups and the ArrayAdapter base.
 */
package com.jalrolix.function.sale.totalbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.SalePlanResult;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class TotalBillAdapter extends ArrayAdapter implements
		View.OnClickListener {
	private final Context context;
	private final ArrayList<SalePlanResult.AccumulatedItem> items;
	/**
	 * Receives loadNextPage calls; when null, no further page is requested.
	 */
	private final TotalBillAccumulatedFragment listener;
	/**
	 * Sales column header, looked up only when a new row is inflated and then shared by all rows.
	 */
	private TextView salesHeaderView;

	@Override
	public Object getItem(int position) {
		return accumulatedAt(position);
	}

	public TotalBillAdapter(Context context, int layoutResourceId,
			ArrayList<SalePlanResult.AccumulatedItem> items, TotalBillAccumulatedFragment listener) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Lay phan tu tai vi tri
	 */
	public SalePlanResult.AccumulatedItem accumulatedAt(int location) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return items.get(location);
	}

	@Override
	public void clear() {
		// notifyDataSetChanged runs after the base clear so the list view redraws for the emptied
		// list.
		super.clear();
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView sttView; // so thu tu
		TextView codeView; // ma san pham
		TextView nameView; // ten san pham
		TextView planView; // doanh so ke hoach
		TextView attainView; // doanh so da thuc hien
		TextView remainView; // doanh so con lai
		TextView progressView; // tien do theo doanh so
		TextView categoryView; // nganh hang

		TextView planQtyView; // so luong ke hoach
		TextView attainQtyView; // so luong da thuc hien
		TextView remainQtyView; // so luong con lai
		TextView progressQtyView; // tien do theo so luong
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SalePlanResult.AccumulatedItem item = accumulatedAt(position);
		ViewHolder holder;
		// A new row is inflated and its views are cached in a ViewHolder; a recycled row takes the
		// holder from its tag, so every row passes through this branch before it can be reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.tb_layout_total_bill_accumulated_row, null);
			// Clicking a row only hides the soft keyboard.
			convertView.setOnClickListener(this);

			holder = new ViewHolder();
			holder.sttView = (TextView) convertView.findViewById(R.id.tvSTT);
			holder.codeView = (TextView) convertView
					.findViewById(R.id.tvMaHang);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvTenHang);
			holder.planView = (TextView) convertView
					.findViewById(R.id.tvAmountPlan);
			holder.attainView = (TextView) convertView
					.findViewById(R.id.tvAmountAttain);
			holder.remainView = (TextView) convertView
					.findViewById(R.id.tvAmountRemain);
			holder.progressView = (TextView) convertView
					.findViewById(R.id.tvAmountProgress);
			holder.categoryView = (TextView) convertView
					.findViewById(R.id.tvNganhHang);
			salesHeaderView = (TextView) convertView
					.findViewById(R.id.textView10);

			holder.remainQtyView = (TextView) convertView
					.findViewById(R.id.tvConLaiSL);
			holder.planQtyView = (TextView) convertView
					.findViewById(R.id.tvKeHoachSL);
			holder.attainQtyView = (TextView) convertView
					.findViewById(R.id.tvThucHienSL);
			holder.progressQtyView = (TextView) convertView
					.findViewById(R.id.tvTienDoSL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (AppConfig.isMockEnabled()) {
			// Both branches show the 1-based position, so position 0 shows 1.
			holder.sttView.setText(String.valueOf((position + 1)));
		} else {
			holder.sttView.setText("" + String.valueOf((position + 1)));
		}
		holder.remainView.setText(com.jalrolix.function.util.DateUtils.formatNumber(
				Double.valueOf(item.amountRemain), "f"));
		// The item's precomputed percentage is shown only when the plan is above zero; a zero plan
		// shows 0%.
		if (item.amountPlan > 0.0) {
			holder.progressView.setText(com.jalrolix.function.util.DateUtils
					.formatNumber(Integer.valueOf(item.amountProgress), "d")
					+ com.jalrolix.function.util.DateUtils
					.getString(R.string.TEXT_SYMBOL_PERCENT));
		} else
			holder.progressView.setText("0%");
		holder.planView.setText(com.jalrolix.function.util.DateUtils.formatNumber(
				Double.valueOf(item.amountPlan), "f"));
		// A null or empty code, name or category shows the N/A text instead.
		if (!StringUtils.isNullOrEmpty(item.productCode)) {
			holder.codeView.setText(item.productCode);
		} else {
			holder.codeView.setText(R.string.TEXT_BLANK_N_A);
		}
		holder.attainView.setText(com.jalrolix.function.util.DateUtils.formatNumber(
				Double.valueOf(item.amountAttain), "f"));
		if (!StringUtils.isNullOrEmpty(item.productName)) {
			holder.nameView.setText(item.productName);
		} else {
			holder.nameView.setText(R.string.TEXT_BLANK_N_A);
		}
		if (!StringUtils.isNullOrEmpty(item.categoryName)) {
			holder.categoryView.setText(item.categoryName);
		} else {
			holder.categoryView.setText(R.string.TEXT_BLANK_N_A);
		}
		// Outside mock mode the sales header gets the sales unit appended to its label.
		if (!AppConfig.isMockEnabled() && salesHeaderView != null) {
			salesHeaderView.setText(StringUtils.getString(context,
					R.string.TEXT_SALES)
					+ ViewUtils.getSalesUnit());
		}
		// so luong
		holder.planQtyView.setText(item.quantityPlanText);
		// Quantity columns use the item's preformatted text; quantity progress follows the same
		// zero-plan rule as amount progress.
		holder.attainQtyView.setText(item.quantityAttainText);
		holder.remainQtyView.setText(item.quantityRemainText);
		if (item.quantityPlan > 0) {
			holder.progressQtyView.setText(com.jalrolix.function.util.DateUtils
					.formatNumber(Integer.valueOf(item.quantityProgress), "d")
					+ com.jalrolix.function.util.DateUtils
					.getString(R.string.TEXT_SYMBOL_PERCENT));
		} else {
			holder.progressQtyView.setText("0%");
		}

		// Example: with 20 items, drawing position 19 calls loadNextPage. It runs again each time
		// that row is redrawn, and repeat calls are left to loadNextPage to handle.
		if (position == (getCount() - 1) && listener != null) {
			listener.loadNextPage();
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(context, v);
	}
}
