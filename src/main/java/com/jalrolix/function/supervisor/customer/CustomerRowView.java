/*
 * A standalone table row that inflates the same row layout as the list adapter into itself and
 * fills it from one CustomerDetailModel through bind, or hides its text fields and shows a
 * placeholder through showNullState. Unlike the adapter, bind shows the index it is given
 * unchanged and puts the staff code and name on two lines. It shows the allow-order state as a
 * green or grey check icon. Tapping the row hides the keyboard.
 */
package com.jalrolix.function.supervisor.customer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.utils.StringUtils;

import java.util.Calendar;

public class CustomerRowView extends TableRow implements OnClickListener {

	private TableRow rowLayout;

	private View rowView;
	public LinearLayout detailsLayout;
	public LinearLayout actionsLayout;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Fixed when the row is created; bind compares exceptionOrderDate against this value.
	 */
	String today = DateUtils.getDisplayDateFormat().format(calendar.getTime());
	public TextView sttView;
	public TextView salesRepView;
	public TextView customerView;
	public TextView addressView;
	public TextView numUpdateView;
	public TextView dateUpdateView;
	public TextView nullView;
	public ImageView mapIcon;
	public ImageView allowOrderIcon;

	Context context;

	public CustomerRowView(Context context) {
		super(context);
		this.context = context;

		LayoutInflater vi;

		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attached to this row, so rowView is this view and every lookup below searches its
		// children; an id the layout lacks leaves its field null.
		rowView = vi.inflate(R.layout.ct_layout_customer_sale_list_row, this);

		rowLayout = (TableRow) rowView.findViewById(R.id.row);
		rowLayout.setOnClickListener(this);

		sttView = (TextView) rowView.findViewById(R.id.tvSTT);
		salesRepView = (TextView) rowView.findViewById(R.id.tvNVBH);
		customerView = (TextView) rowView.findViewById(R.id.tvCustomer);
		addressView = (TextView) rowView.findViewById(R.id.tvAddress);

		dateUpdateView = (TextView) rowView.findViewById(R.id.tvDateUpdate);
		numUpdateView = (TextView) rowView.findViewById(R.id.tvNumUpdate);
		nullView = (TextView) rowView.findViewById(R.id.tvNull);

		mapIcon = (ImageView) rowView.findViewById(R.id.ivMap);
		allowOrderIcon = (ImageView) rowView.findViewById(R.id.ivAllowOrder);
	}

	@Override
	public void onClick(View v) {
		if (v == rowLayout && context != null) {
			// The cast requires the row to be created with a GlobalBaseActivity context.
			ViewUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}

	public void bind(int index, CustomerDetailModel data) {
		// Shown exactly as passed, so the caller decides whether numbering starts at 0 or 1.
		sttView.setText("" + index);

		if (!StringUtils.isNullOrEmpty(data.staff.staffCode) && !StringUtils.isNullOrEmpty(data.staff.staffName)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(data.staff.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			builder.append("\n" + data.staff.staffName, BitmapUtil.getColor2(R.color.COLOR_USER_NAME), Typeface.NORMAL);
			salesRepView.setText(builder.build());
		} else {
			salesRepView.setText("");
		}

		// The customer code must be non-null and at least three characters long; otherwise
		// substring throws. For example, code "ABC123" with name "Lan" shows "ABC - Lan".
		customerView.setText(data.customer.getCustomerCode().substring(0, 3) + " - " + data.customer.getCustomerName());
		addressView.setText(data.customer.address);

		// A positive count is drawn underlined in the link colour through spans; zero or less is
		// plain black text.
		if (data.numUpdate > 0) {
			SpannableString ss1 = new SpannableString("" + data.numUpdate);
			ss1.setSpan(new UnderlineSpan(), 0, ss1.length(), 0);
			ss1.setSpan(new ForegroundColorSpan(BitmapUtil.getColor2(R.color.COLOR_LINK)), 0, ss1.length(), 0);
			numUpdateView.setText(ss1);
		} else {
			numUpdateView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			numUpdateView.setText("" + data.numUpdate);
		}

		dateUpdateView.setText(data.lastUpdateDate);

		// The map icon shows only when latitude and longitude are both above zero; a zero or
		// negative value in either hides it.
		if (data.customer.getLat() > 0 && data.customer.getLng() > 0) {
			mapIcon.setVisibility(View.VISIBLE);
		} else {
			mapIcon.setVisibility(View.GONE);
		}

		// Plain string equality, so the stored date must match the display date format exactly to
		// show the green check.
		if (!StringUtils.isNullOrEmpty(data.exceptionOrderDate) && today.equals(data.exceptionOrderDate)) {
			allowOrderIcon.setImageResource(R.drawable.icon_check);
		} else {
			allowOrderIcon.setImageResource(R.drawable.icon_check_gray);
		}
	}

	/**
	 * Hides the text fields but not the map or allow-order icons, and bind does not make the
	 * hidden fields visible again.
	 */
	public void showNullState() {
		addressView.setVisibility(View.GONE);
		customerView.setVisibility(View.GONE);
		dateUpdateView.setVisibility(View.GONE);
		numUpdateView.setVisibility(View.GONE);
		salesRepView.setVisibility(View.GONE);
		sttView.setVisibility(View.GONE);
		nullView.setVisibility(View.VISIBLE);
	}

}
