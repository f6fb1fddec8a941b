/*
 * Binds a list of CustomerDetailModel entries into rows of a customer sale list, reusing row views
 * through a ViewHolder kept in each row's tag. Each row shows a 1-based number, sales rep,
 * customer, address, update count and date, phone, and an allow-order state, with
 * AppConfig.isMockEnabled() choosing between two sets of controls in the same row layout. Clicks
 * on row controls come back to onClick. onClick reads the row position from the control's tag and
 * either passes that row's model to the fragment through onItemSelected2 or opens the dialer.
 * After the last position is bound, the fragment is notified through onItemSelected3.
 */
package com.jalrolix.function.supervisor.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomerListAdapter extends BaseAdapter implements OnClickListener, OnCheckedChangeListener {

	/**
	 * The caller's list is used as given; getCount and getRow read it on every call, so it must be
	 * non-null, and changes to it need notifyDataSetChanged to show.
	 */
	public ArrayList<CustomerDetailModel> items;
	CustomerSaleListFragment listener;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Computed once when the adapter is built, so every later bind compares against the date at
	 * construction time.
	 */
	String today = DateUtils.getDisplayDateFormat().format(calendar.getTime());

	Context context;

	public static class ViewHolder {
		TextView sttView;
		TextView salesRepView;
		TextView customerView;
		TextView addressView;
		TextView numUpdateView;
		TextView dateUpdateView;

		Button mapButton;
		Button allowOrderButton;
		TextView phoneView;

		CheckBox allowOrderCheckBox;
		ImageView locationView;
		ImageView mapIcon;
	}

	public CustomerListAdapter(Context context, ArrayList<CustomerDetailModel> items,
			CustomerSaleListFragment customerSaleListFragment) {
		super();
		this.items = items;
		this.context = context;
		listener = customerSaleListFragment;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	public CustomerDetailModel getRow(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	int selectedIndex;

	@Override
	public View getView(final int row, View convertView, final ViewGroup parent) {
		CustomerDetailModel data = (CustomerDetailModel) getRow(row);
		ViewHolder holder = null;
		// Inflation, lookups and listener wiring happen only for a new view; a recycled view gets
		// its holder back from the tag, so listeners are attached once per physical view.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.ct_layout_customer_sale_list_row, null);

			// In mock mode the whole row also reports clicks, but onClick acts only on the ids it
			// checks.
			if (AppConfig.isMockEnabled())
				convertView.setOnClickListener(this);
			holder = new ViewHolder();
			holder.sttView = (TextView) convertView.findViewById(R.id.tvSTT);
			holder.salesRepView = (TextView) convertView.findViewById(R.id.tvNVBH);
			holder.customerView = (TextView) convertView.findViewById(R.id.tvCustomer);
			holder.addressView = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.dateUpdateView = (TextView) convertView.findViewById(R.id.tvDateUpdate);
			holder.numUpdateView = (TextView) convertView.findViewById(R.id.tvNumUpdate);

			holder.allowOrderCheckBox = (CheckBox) convertView.findViewById(R.id.cb_allow_order);
			// Position tags are rewritten on every bind below, since a recycled view can move to
			// another position.
			holder.allowOrderCheckBox.setTag(row);

			// Only one mode's controls are looked up; the other mode's holder fields stay null, so
			// later code touching them must test the same flag first.
			if (AppConfig.isMockEnabled()) {
				holder.mapIcon = (ImageView) convertView.findViewById(R.id.ivMap);
				holder.mapIcon.setOnClickListener(this);
				holder.allowOrderCheckBox.setOnClickListener(this);
				holder.allowOrderCheckBox.setOnCheckedChangeListener(this);
			} else {
				holder.mapButton = (Button) convertView.findViewById(R.id.btnMap);
				holder.mapButton.setOnClickListener(this);
				holder.allowOrderButton = (Button) convertView.findViewById(R.id.btnAllowOrder);
				holder.allowOrderButton.setOnClickListener(this);
				holder.locationView = (ImageView) convertView.findViewById(R.id.img_location);
				holder.locationView.setOnClickListener(this);
				holder.allowOrderCheckBox.setOnClickListener(this);
				holder.allowOrderCheckBox.setOnCheckedChangeListener(this);

				toggleCheckBox(holder.allowOrderCheckBox);
			}

			holder.phoneView = (TextView) convertView.findViewById(R.id.tvCustomerPhone);
			holder.phoneView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A value of 0 hides the allow-order area: llAllowOrder in mock mode, otherwise
		// rootAllowOrder only when the layout has it.
		if (GlobalInfo.getInstance().getIsOrderAllowed() == 0) {
			if (AppConfig.isMockEnabled())
				convertView.findViewById(R.id.llAllowOrder).setVisibility(View.GONE);
			else if (convertView.findViewById(R.id.rootAllowOrder) != null)
				convertView.findViewById(R.id.rootAllowOrder).setVisibility(View.GONE);
		}

		// Resets the checkbox before the date check below decides its final state.
		holder.allowOrderCheckBox.setChecked(true);

		// Positions are shown 1-based, so position 0 displays "1".
		if (AppConfig.isMockEnabled())
			holder.sttView.setText("" + (row + 1));
		else
			holder.sttView.setText("" + (row + 1));

		// The view shows the sales rep only when both code and name are present; otherwise it is
		// cleared. Both branches produce "name - code" followed by three spaces.
		if (!StringUtils.isNullOrEmpty(data.staff.staffCode) && !StringUtils.isNullOrEmpty(data.staff.staffName)) {
			// Mock mode colours the text BLACK and the other mode COLOR_TEXT_CUSTOMER; the nested
			// checks below make the same choice for the code part.
			SpannableBuilder builder = new SpannableBuilder();
			if (AppConfig.isMockEnabled())
				builder.append(data.staff.staffName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			else
				builder.append(data.staff.staffName, BitmapUtil.getColor2(R.color.COLOR_TEXT_CUSTOMER), Typeface.NORMAL);
			if (AppConfig.isMockEnabled()) {
				if (AppConfig.isMockEnabled())
					builder.append(" - " + data.staff.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
				else
					builder.append(" - " + data.staff.staffCode, BitmapUtil.getColor2(R.color.COLOR_TEXT_CUSTOMER), Typeface.NORMAL);
			} else {
				if (AppConfig.isMockEnabled())
					builder.append(" - " + data.staff.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
				else
					builder.append(" - " + data.staff.staffCode, BitmapUtil.getColor2(R.color.COLOR_TEXT_CUSTOMER), Typeface.NORMAL);
			}
			holder.salesRepView.setText(builder.build() + "   ");
		} else {
			holder.salesRepView.setText("");
		}
		// Fills in the N/A text for whichever of code and name is empty; for example code "C1"
		// with an empty name shows "C1 - " followed by the N/A text.
		if (!StringUtils.isNullOrEmpty(data.customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(data.customer.getCustomerName())) {
			holder.customerView.setText(data.customer.getCustomerCode() + " - " + data.customer.getCustomerName());
		} else if (StringUtils.isNullOrEmpty(data.customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(data.customer.getCustomerName())) {
			holder.customerView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + data.customer.getCustomerName());
		} else if (!StringUtils.isNullOrEmpty(data.customer.getCustomerCode()) && StringUtils.isNullOrEmpty(data.customer.getCustomerName())) {
			holder.customerView.setText(data.customer.getCustomerCode() + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
		} else {
			holder.customerView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
		}
		if (!StringUtils.isNullOrEmpty(data.customer.address)) {
			if (AppConfig.isMockEnabled())
				holder.addressView.setText(data.customer.address);
			else
				holder.addressView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " " + data.customer.address);
			// Selecting the view is what lets a TextView set to marquee ellipsizing scroll its
			// text.
			holder.addressView.setSelected(true);
		} else {
			if (!AppConfig.isMockEnabled())
				holder.addressView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " "
						+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
			else
				holder.addressView.setText(R.string.TEXT_BLANK_N_A);
		}
		// Reset on every bind so a recycled row starts from black text.
		holder.numUpdateView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		if (!StringUtils.isNullOrEmpty("" + data.numUpdate))
			holder.numUpdateView.setText("" + data.numUpdate);
		else {
			if (!AppConfig.isMockEnabled())
				holder.numUpdateView.setText(R.string.TEXT_BLANK_N_A);
		}
		if (!StringUtils.isNullOrEmpty(data.lastUpdateDate))
			holder.dateUpdateView.setText(data.lastUpdateDate);
		else {
			if (!AppConfig.isMockEnabled())
				holder.dateUpdateView.setText(R.string.TEXT_BLANK_N_A);
			else
				holder.dateUpdateView.setText(R.string.TEXT_BLANK_N_A);
		}

		// Plain string equality, so allowOrderDate must be in exactly the
		// DateUtils.getDisplayDateFormat() format to count as confirmed today.
		if (!StringUtils.isNullOrEmpty(data.exceptionOrderDate) && today.equals(data.exceptionOrderDate)) {
			// Mock mode only ticks the checkbox; the other mode also turns the button green with
			// the confirmed text, while the else branch below turns it orange with the confirm
			// prompt.
			if (AppConfig.isMockEnabled())
				holder.allowOrderCheckBox.setChecked(true);
			else {
				holder.allowOrderButton.setBackgroundResource(R.drawable.btn_green);
				holder.allowOrderButton.setText(R.string.TEXT_CONFIRMED);
				holder.allowOrderButton.setPadding(10, 10, 0, 10);

				holder.allowOrderCheckBox.setChecked(true);
			}

		} else {
			if (AppConfig.isMockEnabled())
				holder.allowOrderCheckBox.setChecked(false);
			else {
				holder.allowOrderButton.setBackgroundResource(R.drawable.btn_orange);
				holder.allowOrderButton.setText(R.string.TEXT_CONFIRM);
				holder.allowOrderButton.setPadding(10, 10, 0, 10);

				holder.allowOrderCheckBox.setChecked(false);
			}

		}

		// With ordering not allowed, the non-mock button is hidden as well as its container above.
		if (GlobalInfo.getInstance().getIsOrderAllowed() == 0) {
			if (!AppConfig.isMockEnabled()) {
				holder.allowOrderButton.setVisibility(View.GONE);
			}
		} else if (AppConfig.isMockEnabled()) {

		}

		// Tags are refreshed on every bind so that onClick resolves the position this view now
		// shows, not the one it was first built for.
		if (AppConfig.isMockEnabled()) {
			holder.mapIcon.setTag(row);
			holder.allowOrderCheckBox.setTag(row);
		} else {
			holder.mapButton.setTag(row);
			holder.locationView.setTag(row);
			holder.allowOrderButton.setTag(row);
			holder.allowOrderCheckBox.setTag(row);
		}
		holder.phoneView.setTag(row);

		// A present phone is drawn underlined in blue as a tappable link; otherwise the paint
		// flags are reset to anti-alias only, which clears an underline left by a recycled row.
		if (!StringUtils.isNullOrEmpty(data.customer.getPhone())) {
			holder.phoneView.setText(data.customer.getPhone());
			holder.phoneView.setPaintFlags(holder.phoneView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			holder.phoneView.setTextColor(BitmapUtil.getColor2(R.color.BLUE));
		} else {
			holder.phoneView.setText(R.string.TEXT_BLANK_N_A);
			holder.phoneView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
			holder.phoneView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		}

		// the last row has been bound
		if (row >= getCount() - 1 && listener != null) {
			listener.onItemSelected3(null, null);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click before the id is checked.
		ViewUtils.hideKeyboard(context, v);

		// The map button, map icon and location image all send action 1 with the tapped row's
		// model.
		if (v.getId() == R.id.btnMap || v.getId() == R.id.ivMap || v.getId() == R.id.img_location) {
			int position = (Integer) v.getTag();
			listener.onItemSelected2(1, v, items.get(position));
		} else if (v.getId() == R.id.tvCustomerPhone) {
			int position = (Integer) v.getTag();
			String number = items.get(position).customer.getPhone();
			if (!StringUtils.isNullOrEmpty(number)) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
				context.startActivity(intent);
			}
		}

		// The checkbox id matches none of the ids above, so for it only this branch runs, sending
		// action 2.
		if (v.getId() == R.id.cb_allow_order) {
			int position = (Integer) v.getTag();

			listener.onItemSelected2(2, v, items.get(position));
		}

	}

	/**
	 * Flips the checked state, then asks the list to rebind its rows.
	 */
	public void toggleCheckBox(CheckBox cb) {
		if (!cb.isChecked()) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

}
