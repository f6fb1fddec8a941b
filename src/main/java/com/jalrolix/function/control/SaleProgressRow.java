/*
 * Shows one month of sales progress as a table row. The constructor inflates the row layout and
 * caches the month view and the planned and actual revenue and output views. bind then writes one
 * SaleProgress into those views: revenue is printed as raw values, and output quantities go
 * through DateUtils.formatNumber.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.SaleProgress;
import com.jalrolix.function.util.DateUtils;

/**
 * 
	  * SaleProgressRow.java
	  * purpose: represent for row in sale progress screen 
	  *
 */
public class SaleProgressRow extends TableRow implements View.OnClickListener  {
	Context context;
	View rowView;
	//Thang
	TextView monthView;
	//Ke hoach doanh so
	TextView planRevenueView;
	//Ke hoach san luong
	TextView planOutputView;
	//Thuc hien doanh so
	TextView actualRevenueView;
	//Thuc hien san luong
	TextView actualOutputView;
	TableRow row;


	public SaleProgressRow(Context context) {
		super(context);
		// The context is kept so that onClick can later use it as a GlobalBaseActivity.
		this.context = context;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		rowView = li.inflate(R.layout.layout_sale_progress_row, this);

		TableRow rowLayout = (TableRow) rowView.findViewById(R.id.row);
		rowLayout.setOnClickListener(this);


		monthView = (TextView) rowView.findViewById(R.id.tvMonth);
		this.planRevenueView = (TextView) rowView.findViewById(R.id.tvDoanhSoKH);
		this.actualRevenueView = (TextView) rowView.findViewById(R.id.tvDoanhSoTH);
		planOutputView = (TextView) rowView.findViewById(R.id.tvSanLuongKH);
		actualOutputView = (TextView) rowView.findViewById(R.id.tvSanLuongTH);
	}

	public void bind(SaleProgress sp) {
		// The month text comes from the TEXT_MONTH format string filled with sp.month, so its
		// wording depends on that resource.
		monthView.setText(DateUtils.getFormattedString(R.string.TEXT_MONTH, sp.month));
		// Revenue figures are shown with plain string concatenation, with no grouping or rounding.
		planRevenueView.setText(""+sp.salesPlan);
		actualRevenueView.setText(""+sp.salesActual);
		planOutputView.setText(DateUtils.formatNumber(sp.quantityPlan, "f"));
		// The actual quantity is cast to float before formatting, so large values can lose their
		// low digits. The planned quantity is passed without a cast.
		actualOutputView.setText(DateUtils.formatNumber((float) sp.quantityActual, "f"));
	}

	@Override
	public void onClick(View v) {
		if(v == row && this.context!=null){
			ViewUtils.hideKeyboard((GlobalBaseActivity)this.context);
		}
	}
}
