/*
 * Builds the bold totals row of the route table from a RouteTotalDto, using the same row layout as
 * SalesRouteAdapter. The constructor inflates that layout into the row and keeps its cells; which
 * duration cells it looks up depends on AppConfig.isMockEnabled(). bindTotals hides the supervisor
 * and group cells, shows the title and fills and bolds the counts. SalesRouteFragment makes a new
 * instance on each refresh.
 */
package com.jalrolix.function.map2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RouteTotalDto;

/**
 * Total row
 */
public class SalesRouteTotalRow extends TableRow {

	private Context context;
	private TextView supervisorView;
	private TextView groupView;
	private TextView pointsView;
	private TextView onRouteView;
	private TextView offRouteView;
	private TextView under2MinView;
	private TextView between2And30View;
	private TextView over30MinView;
	private TextView timeVisitView;
	public View rowView;
	private TextView titleView;

	public SalesRouteTotalRow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this row is passed as the root, the layout's children are attached to it and
		// inflate returns the row itself, so rowView is this row.
		rowView = vi.inflate(R.layout.layout_route_sale_asm_row, this);

		titleView = (TextView) rowView.findViewById(R.id.tvTitTotal);
		supervisorView = (TextView) rowView.findViewById(R.id.tvGiamSat);
		groupView = (TextView) rowView.findViewById(R.id.tvNhomBH);
		pointsView = (TextView) rowView.findViewById(R.id.tvSodiemban);
		onRouteView = (TextView) rowView.findViewById(R.id.tvDungtuyen);
		offRouteView = (TextView) rowView.findViewById(R.id.tvSaituyen);
		// Only the cells for the current mode are looked up, and bindTotals checks the same flag,
		// so the mode must not change between construction and binding.
		if (AppConfig.isMockEnabled()) {
			under2MinView = (TextView) rowView.findViewById(R.id.tv2phut);
			between2And30View = (TextView) rowView.findViewById(R.id.tv230phut);
			over30MinView = (TextView) rowView.findViewById(R.id.tv30phut);
		} else {
			timeVisitView = (TextView) rowView.findViewById(R.id.tvTimeVisit);
		}
	}

	/**
	 * Hien thi tong quan
	 * @param totals
	 */
	public void bindTotals(RouteTotalDto totals) {
		// The totals row has no supervisor or group of its own, so those cells are hidden and the
		// title cell is shown in their place.
		supervisorView.setVisibility(View.GONE);
		groupView.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		// Shown as visited over total, e.g. 12 visited of 20 gives "12/20".
		pointsView.setText(totals.getVisitedPoints() + "/" + totals.getTotalPoints());
		onRouteView.setText("" + totals.getOnRouteCount());
		offRouteView.setText("" + totals.getOffRouteCount());
		if (AppConfig.isMockEnabled()) {
			under2MinView.setText("" + totals.getUnder2MinCount());
			between2And30View.setText("" + totals.getBetween2And30MinCount());
			over30MinView.setText("" + totals.getOver30MinCount());
		} else {
			// Same combined format as the table rows, e.g. 1, 4 and 2 give "1 < 2' < 4 < 30' < 2",
			// with the outer counts in red.
			SpannableBuilder builder = new SpannableBuilder();

			builder.append(String.valueOf(totals.getUnder2MinCount()), BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
			builder.append(" < 2' < ", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			builder.append(String.valueOf(totals.getBetween2And30MinCount()), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			builder.append(" < 30' < ", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			builder.append(String.valueOf(totals.getOver30MinCount()), BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);

			timeVisitView.setText(builder.build());
		}

		// A null typeface with BOLD keeps the default font family and only applies the bold style.
		titleView.setTypeface(null, Typeface.BOLD);
		pointsView.setTypeface(null, Typeface.BOLD);
		onRouteView.setTypeface(null, Typeface.BOLD);
		offRouteView.setTypeface(null, Typeface.BOLD);
		if (AppConfig.isMockEnabled()) {
			under2MinView.setTypeface(null, Typeface.BOLD);
			between2And30View.setTypeface(null, Typeface.BOLD);
			over30MinView.setTypeface(null, Typeface.BOLD);
		} else {
			timeVisitView.setTypeface(null, Typeface.BOLD);
		}
	}

}
