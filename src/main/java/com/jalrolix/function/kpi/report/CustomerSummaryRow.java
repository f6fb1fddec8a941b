/*
 * Table row that shows report-wide totals for a CustomerReport, using the same row layout as
 * CustomerNotPsdsAdapter's item rows. The constructor inflates that layout into the row and keeps
 * its TextViews. bind hides the per-item supervisor and group fields, shows the total title, and
 * writes the four figures in bold.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerReport;

/**
 * CustomerSummaryRow.java
 Dong tong hop bao cao KH chua PSDS
*/
public class CustomerSummaryRow extends TableRow {
	private Context context;
	public View rootView;
	private TextView stt;
	public TextView titleTotal;
	public TextView monitoring;
	public TextView groupSale;
	public TextView totalCustomer;
	public TextView psdsInMonth;
	public TextView remain;
	public TextView progress;
	
	public CustomerSummaryRow(Context context) {
	    super(context);
	    this.context = context;
	    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Passing this as root attaches the layout to the row itself, so no separate addView is
	    // needed.
	    rootView = inflater.inflate(R.layout.layout_customer_not_psds_in_month_asm_row, this);
	    titleTotal = (TextView) rootView.findViewById(R.id.tvTitTotal);
	    monitoring = (TextView) rootView.findViewById(R.id.tvMonitoring);
	    groupSale = (TextView) rootView.findViewById(R.id.tvGroupSale);
	    totalCustomer = (TextView) rootView.findViewById(R.id.tvTotalCustomer);
	    psdsInMonth = (TextView) rootView.findViewById(R.id.tvPSDSInMonth);
	    remain = (TextView) rootView.findViewById(R.id.tvRemain);
	    progress = (TextView) rootView.findViewById(R.id.tvProgress);
		// stt exists only in mock mode, matching bind, which also touches it only in that mode.
		if (AppConfig.isMockEnabled()) {
			stt = (TextView) rootView.findViewById(R.id.tvSTT); 
		}
	}
	
	public void bind(CustomerReport data) {
		// Per-item columns have no meaning on a totals row.
		monitoring.setVisibility(View.GONE);
		groupSale.setVisibility(View.GONE);
		if (AppConfig.isMockEnabled()) {
			stt.setVisibility(View.GONE);
		}
		titleTotal.setVisibility(View.VISIBLE);
		 
		String totalVal = String.valueOf(data.getTotalCustomer());
		totalCustomer.setText(totalVal);
		
		String psds = String.valueOf(data.getPsdsCustomer());
		psdsInMonth.setText(psds);
		 		 
		String remainVal = String.valueOf(data.getRemainCustomer());
		remain.setText(remainVal);

		// The int cast truncates, e.g. a progress of 87.9 shows "87%".
		progress.setText((int)data.getProgress() + "%");
		
		// A null typeface with BOLD keeps the current font family and only changes the style.
		titleTotal.setTypeface(null, Typeface.BOLD);
		totalCustomer.setTypeface(null, Typeface.BOLD);
		psdsInMonth.setTypeface(null, Typeface.BOLD);
		remain.setTypeface(null, Typeface.BOLD);
		progress.setTypeface(null, Typeface.BOLD);
	}
}
