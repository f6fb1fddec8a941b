/*
 * Shows a customer's sales summary (order count, SKU count, sales amount), the revenue for each of
 * the three months before the current one labelled MM/yyyy, and the mean of those three months.
 * The constructor inflates the layout and caches the TextViews. bindAmounts then uses
 * AppConfig.isMockEnabled() to choose text-only or bar rendering; the same flag decides whether
 * the three-month label ends in a colon. The bar path sets the revenue views' pixel widths
 * relative to the screen width and restyles zero months through resetZeroBars. Summary values are
 * written on every bind, but month labels, revenues and the average are written only when the
 * revenue list is non-null.
 */
package com.jalrolix.function.sale.customer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerAmountDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.Calendar;

public class CustomerAmountView extends LinearLayout {
	Context context;
	View rootView;
	TextView avgSalesView;
	TextView salesInMonthView;
	TextView orderInMonthView;
	TextView revenue1View, revenue2View, revenue3View, month1View,
	month2View, month3View;
	private TextView sl3MonthView;
	TextView skuView;

	/**
	 * The layout is inflated into this view, so rootView is this view and each lookup returns null
	 * when its id is absent; only sl3MonthView is null-checked.
	 */
	public CustomerAmountView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = vi.inflate(R.layout.od_layout_customer_info_amout_view, this);
		avgSalesView = (TextView) rootView.findViewById(R.id.tvAverageSales);
		salesInMonthView = (TextView) rootView.findViewById(R.id.tvSalesInMonth);
		orderInMonthView = (TextView) rootView.findViewById(R.id.tvOrderInMonth);
		sl3MonthView = (TextView) rootView.findViewById(R.id.tvSL3Month);
		// With mock mode on, the label ends in a colon, otherwise with the closing parenthesis;
		// the currency is read from GlobalInfo once, here, so this text is set only at
		// construction.
		if (AppConfig.isMockEnabled()) {
			if (sl3MonthView != null) {
				sl3MonthView.setText(StringUtils.getString(
						context,R.string.TEXT_AVG_SALES_3_MONTH_AGO)
								+ " (" + GlobalInfo.getInstance().getCurrency()
								+ "):");
			}
		} else {
			if (sl3MonthView != null) {
				sl3MonthView.setText(StringUtils.getString(
						context,R.string.TEXT_AVG_SALES_3_MONTH_AGO)
								+ " (" + GlobalInfo.getInstance().getCurrency()
								+ ")");
			}
		}
		skuView = (TextView) rootView.findViewById(R.id.tvSKU);
		revenue1View = (TextView) rootView.findViewById(R.id.tvRevenue1);
		revenue2View = (TextView) rootView.findViewById(R.id.tvRevenue2);
		revenue3View = (TextView) rootView.findViewById(R.id.tvRevenue3);
		month1View = (TextView) rootView.findViewById(R.id.tvMonth1);
		month2View = (TextView) rootView.findViewById(R.id.tvMonth2);
		month3View = (TextView) rootView.findViewById(R.id.tvMonth3);

	}

	/**
	 * Binds the sales amounts
	 * 
	 * @param amounts
	 *            the amounts to show
	 */
	public void bindAmounts(CustomerAmountDto amounts) {
		// Both branches write the same summary and month labels; only the bar path resizes and
		// restyles the revenue views.
		if (AppConfig.isMockEnabled()) {
			bindAmountsText(amounts);
		} else {
			bindAmountsWithBars(amounts);
		}
	}

	/**
	 * Shows the revenue of the last three months as bars
	 */
	public void bindAmountsWithBars(CustomerAmountDto amounts) {
		// The summary is written before the revenue-list check, so it updates even without monthly
		// data; a null summary throws here.
		orderInMonthView.setText(amounts.getSummary().getOrderCount() + "");
		skuView.setText(amounts.getSummary().getSkuCount() + "");
		salesInMonthView.setText(DateUtils.formatNumber(
				amounts.getSummary().getSalesAmount(), "f") + " "
				+ GlobalInfo.getInstance().getCurrency());

		// Calendar.MONTH is zero-based, so mY also serves as the one-based number of the previous
		// month: in April mY is 3, which labels March.
		Calendar cal = Calendar.getInstance();
		int mY = cal.get(Calendar.MONTH);
		// In January mY is 0, which becomes 12 so the first label reads December of the previous
		// year.
		int month_c = (mY + 12) % 12;
		if (month_c == 0)
			month_c = 12;
		// Month1 falls in the previous year only when its month is 12. When month_c is 2 (March),
		// only the third month, December, is in the previous year. When month_c is 1 (February),
		// the second and third months, December and November, are. In January all three share the
		// already decremented month1Y.
		String month1Y = (cal.get(Calendar.YEAR) - (month_c == 12 ? 1 : 0)) + "";
		String month2Y = month1Y;
		String month3Y = month1Y;
		if (month_c == 2) {
			month3Y = (cal.get(Calendar.YEAR) - 1) + "";
		}
		if (month_c == 1) {
			month2Y = (cal.get(Calendar.YEAR) - 1) + "";
			month3Y = (cal.get(Calendar.YEAR) - 1) + "";
		}
		// Two and three months back use the same wrap: in January, mY - 1 gives 11 and mY - 2
		// gives 10, so the labels read 12, 11 and 10.
		int month_p = (mY - 1 + 12) % 12;
		if (month_p == 0)
			month_p = 12;

		mY -= 2;
		int month2_c = (mY + 12) % 12;
		if (month2_c == 0)
			month2_c = 12;

		String str_month_p = "";
		String str_month_c = "";
		String str_month_p2 = "";
		// max_rev stays -1 unless the unequal-revenue branch assigns it.
		double max_rev = -1;

		if (amounts.getRevenueList() != null) {
			// Pads single-digit months to two characters, e.g. 3 becomes "03".
			if (month_c <= 9)
				str_month_c = "0" + month_c;
			else
				str_month_c = "" + month_c;

			if (month_p <= 9)
				str_month_p = "0" + month_p;
			else
				str_month_p = "" + month_p;

			if (month2_c <= 9)
				str_month_p2 = "0" + month2_c;
			else
				str_month_p2 = "" + month2_c;

			month1View.setText(str_month_c + "/" + month1Y);
			month2View.setText(str_month_p + "/" + month2Y);
			month3View.setText(str_month_p2 + "/" + month3Y);

			revenue1View.setText(DateUtils.formatNumber(
					amounts.revenueMonth1, "f") + " "
					+ GlobalInfo.getInstance().getCurrency());
			revenue2View.setText(DateUtils.formatNumber(
					amounts.revenueMonth2, "f") + " "
					+ GlobalInfo.getInstance().getCurrency());
			revenue3View.setText(DateUtils.formatNumber(
					amounts.revenueMonth3, "f") + " "
					+ GlobalInfo.getInstance().getCurrency());

			try {
				// The cast of getContext() to Activity throws if the view was built from a context
				// that is not an Activity; the catch then logs the error and applies only
				// zero-month styling, leaving widths as they were.
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(metrics);
				// widthSke is the widest bar, 100 px narrower than the screen; a 1080 px screen
				// gives 980.
				int widthSke = metrics.widthPixels - 100;

				if ((amounts.revenueMonth1 == amounts.revenueMonth2)
						&& (amounts.revenueMonth2 == amounts.revenueMonth3)
						&& (Double.compare(amounts.revenueMonth1, 0) == 0)) {
					// all three months are zero
					resetZeroBars(amounts.revenueMonth1, amounts.revenueMonth2,
							amounts.revenueMonth3);
				} else {
					if ((amounts.revenueMonth1 == amounts.revenueMonth2)
							&& (amounts.revenueMonth2 == amounts.revenueMonth3)) {
						// equal months get the full width
						double valSke = widthSke ;
						revenue1View
								.setWidth((int) valSke);
						((TextView) revenue2View)
								.setWidth((int) valSke);
						((TextView) revenue3View)
								.setWidth((int) valSke);
					} else {
						// Month1 is taken only if it is strictly above both others, then month2
						// under the same test, otherwise month3.
						if ((amounts.revenueMonth1 > amounts.revenueMonth2)
								&& (amounts.revenueMonth1 > amounts.revenueMonth3)) {
							max_rev = amounts.revenueMonth1;
						} else {
							if ((amounts.revenueMonth2 > amounts.revenueMonth1)
									&& (amounts.revenueMonth2 > amounts.revenueMonth3)) {
								max_rev = amounts.revenueMonth2;
							} else {
								max_rev = amounts.revenueMonth3;
							}
						}
						// A zero month keeps its current width and is restyled by resetZeroBars
						// afterwards. Worked case: widthSke 980, max_rev 200 and a month of 100
						// give 100*680/200 + 300 = 640 px, while the month equal to max_rev gets
						// 980.
						if (Double.compare(max_rev, 0) != 0) {
							// bar widths scale with the highest month, minimum 300 px
							if (Double.compare(amounts.revenueMonth1, 0) != 0) {
								int valSke = (int) (amounts.revenueMonth1 * (widthSke - 300) / max_rev) + 300;
								revenue1View
										.setWidth(valSke);
							}
							if (Double.compare(amounts.revenueMonth2, 0) != 0) {
								int valSke = (int) (amounts.revenueMonth2 * (widthSke - 300) / max_rev) + 300;
								((TextView) revenue2View)
										.setWidth(valSke);
							}
							if (Double.compare(amounts.revenueMonth3, 0) != 0) {
								int valSke = (int) (amounts.revenueMonth3 * (widthSke - 300) / max_rev) + 300;
								((TextView) revenue3View)
										.setWidth(valSke);
							}
						}
						resetZeroBars(amounts.revenueMonth1, amounts.revenueMonth2,
								amounts.revenueMonth3);
					}
				}

			} catch (Exception e) {
				// After any failure while measuring or sizing, zero-month styling is still applied
				// before the average is written.
				DebugLog.logStackTrace(e);
				resetZeroBars(amounts.revenueMonth1, amounts.revenueMonth2,
						amounts.revenueMonth3);
			}

			// The value labelled the 3-month average is the mean of months 1 to 3. For example,
			// 100, 200 and 300 give 200.
			double strAVG_3mouth = (amounts.revenueMonth1 + amounts.revenueMonth2 + amounts.revenueMonth3) / 3;
			// Uses the same "f" pattern and currency suffix as the monthly amounts.
			avgSalesView.setText(DateUtils.formatNumber(
					strAVG_3mouth, "f") + " "
					+ GlobalInfo.getInstance().getCurrency());
		}
	}

	/**
	 * Shows the revenue of the last three months as text only
	 */
	public void bindAmountsText(CustomerAmountDto amounts) {
		// Writes the same values as bindAmountsWithBars, but leaves the widths and colours of the
		// revenue views as they were.
		orderInMonthView.setText(amounts.getSummary().getOrderCount() + "");
		skuView.setText(amounts.getSummary().getSkuCount() + "");
		salesInMonthView.setText(DateUtils.formatNumber(
				amounts.getSummary().getSalesAmount(), "f") + " "
				+ GlobalInfo.getInstance().getCurrency());
		// Repeats the month and year derivation of bindAmountsWithBars, so both paths produce
		// identical labels.
		Calendar cal = Calendar.getInstance();
		int mY = cal.get(Calendar.MONTH);
		int month_c = (mY + 12) % 12;
		if (month_c == 0)
			month_c = 12;
		String month1Y = (cal.get(Calendar.YEAR) - (month_c == 12 ? 1 : 0)) + "";
		String month2Y = month1Y;
		String month3Y = month1Y;
		if (month_c == 2) {
			month3Y = (cal.get(Calendar.YEAR) - 1) + "";
		}
		if (month_c == 1) {
			month2Y = (cal.get(Calendar.YEAR) - 1) + "";
			month3Y = (cal.get(Calendar.YEAR) - 1) + "";
		}
		int month_p = (mY - 1 + 12) % 12;
		if (month_p == 0)
			month_p = 12;

		mY -= 2;
		int month2_c = (mY + 12) % 12;
		if (month2_c == 0)
			month2_c = 12;
		if (amounts.getRevenueList() != null) {
			
			String str_month_p = "";
			String str_month_c = "";
			String str_month_p2 = "";
			
			if (month_c <= 9)
				str_month_c = "0" + month_c;
			else
				str_month_c = "" + month_c;

			if (month_p <= 9)
				str_month_p = "0" + month_p;
			else
				str_month_p = "" + month_p;

			if (month2_c <= 9)
				str_month_p2 = "0" + month2_c;
			else
				str_month_p2 = "" + month2_c;

			month1View.setText(str_month_c + "/" + month1Y);
			month2View.setText(str_month_p + "/" + month2Y);
			month3View.setText(str_month_p2 + "/" + month3Y);
			String strSl1Week = DateUtils.formatNumber(
					amounts.revenueMonth1, "f")
					+ " " + GlobalInfo.getInstance().getCurrency();
			String strSl2Week = DateUtils.formatNumber(
					amounts.revenueMonth2, "f")
					+ " " + GlobalInfo.getInstance().getCurrency();
			String strSl3Week = DateUtils.formatNumber(
					amounts.revenueMonth3, "f")
					+ " " + GlobalInfo.getInstance().getCurrency();
			revenue1View.setText(strSl1Week);
			revenue2View.setText(strSl2Week);
			revenue3View.setText(strSl3Week);
			double strAVG_3mouth = (amounts.revenueMonth1 + amounts.revenueMonth2 + amounts.revenueMonth3) / 3;
			avgSalesView.setText(DateUtils.formatNumber(
					strAVG_3mouth, "f") + " "
					+ GlobalInfo.getInstance().getCurrency());
		}
	}

	/**
	 * Shows zero-revenue months as plain text instead of a bar
	 */
	public void resetZeroBars(double sl1, double sl2, double sl3) {
		// Double.compare puts -0.0 below 0.0 and NaN above it, so only positive zero gets the
		// plain styling; nothing in this class restores the styling once applied.
		if (Double.compare(sl1, 0) == 0) {
			revenue1View.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
			revenue1View.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			revenue1View.setPadding(10, 0, 0, 0);
		}
		if (Double.compare(sl2, 0) == 0) {
			revenue2View.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
			revenue2View.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			revenue2View.setPadding(10, 0, 0, 0);
		}
		if (Double.compare(sl3, 0) == 0) {
			revenue3View.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
			revenue3View.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			revenue3View.setPadding(10, 0, 0, 0);
		}
	}
}
