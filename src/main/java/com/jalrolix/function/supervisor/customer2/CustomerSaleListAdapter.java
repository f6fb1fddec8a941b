/*
 * Binds each CustomerDetailModel in the shared customers list to a recycled list row showing a
 * running number, staff name and code, customer code and name, address, update count, last update
 * date and phone number. Each row's child views are cached in a ViewHolder kept as the row's tag.
 * The map icon and the phone text carry their row position as a tag, so the single onClick can
 * find the customer again: the map icon passes it to the fragment's onItemSelected2 with code 1,
 * and the phone text opens the dialer. Drawing the last row calls the fragment's onItemSelected3
 * so it can fetch another page.
 */
package com.jalrolix.function.supervisor.customer2;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CustomerSaleListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * The list is held by reference: the fragment appends pages to this same list and calls
	 * notifyDataSetChanged, and getCount reads its size on every call.
	 */
	public ArrayList<CustomerDetailModel> customers;
	Context context;

	/**
	 * Receives paging and map-icon callbacks; getView checks it for null before use, but onClick
	 * calls it directly.
	 */
	CustomerSaleListFragment listener;

	/**
	 * Caches a row's child views so that rebinding a recycled row needs no new findViewById
	 * lookups.
	 */
	static public class ViewHolder {
		TextView sttText;
		TextView staffNameText;
		TextView customerNameText;
		TextView addressText;
		TextView dateText;
		TextView updateCountText;
		ImageView mapIcon;
		TextView phoneText;
		
	}
	
	@Override
	public Object getItem(int position) {
		return getCustomer(position);
	}

	Calendar calendar = Calendar.getInstance();
	String today = DateUtils.getDisplayDateFormat().format(calendar.getTime());

	public CustomerSaleListAdapter(Context context, ArrayList<CustomerDetailModel> customerList, CustomerSaleListFragment listener) {
		this.customers = customerList;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart by position, never by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomerDetailModel customer = getCustomer(position);

		ViewHolder holder;
		// A row view is inflated only when no recycled one is offered, and its listeners are
		// attached once here; this one adapter instance handles clicks from every row.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ( (GlobalBaseActivity) context ).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_customer_sale_list_asm_row, null);
			convertView.setOnClickListener(this);
			
			holder = new ViewHolder();
			
			holder.sttText = (TextView) convertView.findViewById(R.id.tvSTT);
			holder.staffNameText = (TextView) convertView.findViewById(R.id.tvNVBH);
			holder.customerNameText = (TextView) convertView.findViewById(R.id.tvCustomer);
			holder.addressText = (TextView) convertView.findViewById(R.id.tvAddress);
			holder.dateText = (TextView) convertView.findViewById(R.id.tvDateUpdate);
			holder.updateCountText = (TextView) convertView.findViewById(R.id.tvNumUpdate);
			
			holder.mapIcon = (ImageView) convertView.findViewById(R.id.ivMap);
			holder.mapIcon.setOnClickListener(this);
			holder.phoneText = (TextView) convertView.findViewById(R.id.tvCustomerPhone);
			holder.phoneText.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The running number is one-based: position 0 shows 1.
		holder.sttText.setText("" + (position + 1));
		SpannableBuilder builder = new SpannableBuilder();
		// Name and code are always both written, with N/A standing in for an empty one; in mock
		// mode they go on two lines, otherwise on one line separated by a dash. Example: name An
		// and code S01 give "An - S01", or "An" above "S01" in mock mode.
		if(!StringUtils.isNullOrEmpty(customer.staff.staffName)){
			builder.append(customer.staff.staffName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
		} else {
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);

		}
		if (!StringUtils.isNullOrEmpty(customer.staff.staffCode)) {
			if(AppConfig.isMockEnabled()){
				builder.append("\n" + customer.staff.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			}else {
				builder.append(" - " + customer.staff.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			}
		}else {
			if(AppConfig.isMockEnabled()){
				builder.append("\n" + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			}else {
				builder.append(" - " + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			}
		}
		holder.staffNameText.setText(builder.build());

		// When the code or the name is empty, N/A is shown in its place, so a recycled row never
		// keeps the previous customer's text.
		if (!StringUtils.isNullOrEmpty(customer.customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.customer.getCustomerName())) {
			holder.customerNameText.setText(customer.customer.getCustomerCode() + " - " + customer.customer.getCustomerName());
		} else if (StringUtils.isNullOrEmpty(customer.customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.customer.getCustomerName())) {
			holder.customerNameText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + customer.customer.getCustomerName());
		} else if (!StringUtils.isNullOrEmpty(customer.customer.getCustomerCode()) && StringUtils.isNullOrEmpty(customer.customer.getCustomerName())) {
			holder.customerNameText.setText(customer.customer.getCustomerCode() + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
		} else {
			holder.customerNameText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
		}

		// Mock mode shows the bare address, and otherwise the address label comes before it; an
		// empty address shows N/A in the same place.
		if(!StringUtils.isNullOrEmpty(customer.customer.getAddress())){
			if(AppConfig.isMockEnabled()){
				holder.addressText.setText(customer.customer.address);
			} else {
				holder.addressText.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " " + customer.customer.address);
			}
		} else {
			if(AppConfig.isMockEnabled()){
				holder.addressText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
			} else {
				holder.addressText.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}
		}
		holder.updateCountText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
		holder.updateCountText.setText(""+customer.numUpdate);
		if (!StringUtils.isNullOrEmpty(customer.lastUpdateDate)) {
			holder.dateText.setText(customer.lastUpdateDate);
		} else {
			holder.dateText.setText(R.string.TEXT_BLANK_N_A);
		}

		// Tags are set on every bind because a recycled row's icon and phone text may still hold
		// their previous position, and onClick reads the tag to pick the customer.
		holder.mapIcon.setTag(Integer.valueOf(position));

		holder.phoneText.setTag(Integer.valueOf(position));
		if (!StringUtils.isNullOrEmpty(customer.customer.getPhone())) {
			holder.phoneText.setText(customer.customer.getPhone());
			holder.phoneText.setTextColor(BitmapUtil.getColor2(R.color.BLUE));
			// Underline is OR-ed onto the existing paint flags to mark the number as tappable.
			holder.phoneText.setPaintFlags(holder.phoneText.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Both branches end with the same colour, typeface and flags; resetting the flags to
			// ANTI_ALIAS_FLAG alone removes any underline a recycled row carried over from a
			// customer who had a phone.
			if(!AppConfig.isMockEnabled()){
				holder.phoneText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
				holder.phoneText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
				holder.phoneText.setTypeface(Typeface.DEFAULT);
			} else {
				holder.phoneText.setText(R.string.TEXT_BLANK_N_A);
				holder.phoneText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
				holder.phoneText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				holder.phoneText.setTypeface(Typeface.DEFAULT);
			}

			holder.phoneText.setTypeface(Typeface.DEFAULT);
			holder.phoneText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		}
		
		// Last row reached: ask the fragment for the next page
		if (position >= (getCount() - 1)) {
			// This runs each time the last row is drawn, not just once; the fragment compares the
			// loaded count with totalCount to decide whether to fetch.
			if (listener != null) {
				listener.onItemSelected3(null, null);
			}
		}
		return convertView;
	}

	

	public CustomerDetailModel getCustomer(int position) {
		return customers.get(position);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click; a click on any view other than the two below does
		// nothing else.
		ViewUtils.hideKeyboard(context, view);
		if (view.getId() == R.id.ivMap) {
			// The position tag set in getView indexes the shared list, and code 1 makes the
			// fragment open that customer's detail.
			int index = (Integer) view.getTag();
			listener.onItemSelected2(1, view, customers.get(index));
		} else if(view.getId() == R.id.tvCustomerPhone){
			int position = (Integer)view.getTag();
			String phoneNumber = customers.get(position).customer.getPhone();
			// An empty number starts nothing; otherwise ACTION_DIAL opens the dialer with a tel:
			// URI, which does not place the call itself.
			if(!StringUtils.isNullOrEmpty(phoneNumber)){
				 Intent intent =new Intent("android.intent.action.DIAL", 
				 Uri.fromParts("tel", phoneNumber, null)); 
				 context.startActivity(intent);
			}
		}
	}

}
