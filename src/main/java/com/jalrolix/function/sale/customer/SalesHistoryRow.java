/*
 * Table row for one product's sales history, showing its position, code and name, stock quantity
 * and sales quantity, or a no-result message instead. The constructor decides once, from the
 * global inventory-check setting, whether the stock column is shown. bindSales formats both
 * quantities with the product's conversion factor and hides the message, while showEmpty hides the
 * data columns and shows the message.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.function.dto.view.SalesHistory;
import com.jalrolix.function.util.DateUtils;

public class SalesHistoryRow extends TableRow implements View.OnClickListener {
	private View rowView;
	private TextView numberView;
	private TextView productView;
	private TextView stockView;
	private TextView salesView;
	private TextView emptyView;

	public SalesHistoryRow(Context context) {
		super(context);
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = vi.inflate(R.layout.layout_sales_history_row,
				this);
		numberView = rowView.findViewById(R.id.tvNum);
		productView = rowView.findViewById(R.id.tvProduct);
		stockView = rowView.findViewById(R.id.tvStockQuantity);
		salesView = rowView.findViewById(R.id.tvSalesQuantity);
		emptyView = rowView.findViewById(R.id.tvNoResult);
		// Stock is shown only when the setting is exactly 1; any other value hides the stock cell,
		// and outside mock mode also hides its title and the ll_stock layout.
		if(GlobalInfo.getInstance()
				.getCheckInventoryAllowed() == 1){
			ViewUtils.setVisible((View) stockView, true);
		}else{
			ViewUtils.setVisible((View) stockView, false);
			if(!AppConfig.isMockEnabled()){
				TextView titStockQuantity = rowView.findViewById(R.id.tvTitStockQuantity);					
				ViewUtils.setVisible((View) titStockQuantity, false);
				LinearLayout stockLayout = rowView.findViewById(R.id.ll_stock);
				ViewUtils.setVisible(stockLayout, false);
			}
		}
		
	}

	public void bindSales(SalesHistory salesHistory, int pos) {
		numberView.setText(pos + "");
		// For example, code P01 and name Milk are shown as P01 - Milk.
		productView.setText(salesHistory.productCode + " - " + salesHistory.productName);
		stockView.setText(DateUtils.formatQuantity(Long.valueOf(salesHistory.stockQuantity), salesHistory.convfact));
		salesView.setText(DateUtils.formatQuantity(Long.valueOf(salesHistory.salesQuantity), salesHistory.convfact));
		emptyView.setVisibility(View.GONE);
	}

	public void showEmpty() {
		// showEmpty hides the stock cell even when the constructor chose to show it.
		numberView.setVisibility(View.GONE);
		productView.setVisibility(View.GONE);
		stockView.setVisibility(View.GONE);
		salesView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
	}
}
