/*
 * Renders one customer visit in the supervisor image list. The layout and its click wiring depend
 * on AppConfig.isMockEnabled(). In mock mode the row and the separate code, name, address, image
 * count, visit plan and staff views take clicks. Otherwise only the picture area does, and code
 * and name share one combined view. bind stores the CustomerVisit and fills the views, with N/A
 * text standing in for blanks. onClick passes that stored customer to the PageSelectListener, so
 * bind must run first. showNotFound turns the row into a message row.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerVisit;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

/**
 * 
	  * SupervisorImageRow.java
	  * purpose: Represent for Row in Image List screen
	  *
 */
public class SupervisorImageRow extends TableRow implements View.OnClickListener {
	/**
	 * Action code passed as the first argument of onItemSelected2 for every forwarded click.
	 */
	public static final int ACTION_ROW = 0;
	View rowView;
	//Order number
	TextView sttView;
	//Customer code
	TextView customerCodeView;
	//Customer name
	TextView customerNameView;
	//Customer code and name
	TextView customerCodeNameView;
	/** dia chi */
	TextView addressView;
	/** Image number */
	TextView imageNumberView;
	//Shown when no customer was found
	TextView noResultView;
	//Customer shown in this row
	CustomerVisit customer;
	//Event listener for row clicking
	protected PageSelectListener listener;
	private LinearLayout listLayout;
	/** Visit plan */
	private TextView visitPlanView;
	//Staff
	TextView staffNameView;
	/** Picture list area */
	public LinearLayout pictureLayout; 
	public Button actionButton;
	
	public PageSelectListener getListener() {
		return listener;
	}


	public void setListener(PageSelectListener listener) {
		this.listener = listener;
	}
	

	public SupervisorImageRow(Context context) {
		super(context);
		// context has to be assigned before initViews, because initViews reads it to get the
		// layout inflater.
		this.context = context;
		initViews();
	}
	
	public SupervisorImageRow(Context context, View child) {
		super(context);
		this.context = context;
		initViews();
	}
	
	Context context;
	/**
	 * initViews reads isMockEnabled several times, so the flag must not change while it runs, or
	 * the click wiring would mix the two modes.
	 */
	private void initViews() {
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		rowView = li.inflate(R.layout.im_layout_supervisor_image_list_row, this);
		
		LinearLayout row = (LinearLayout) rowView.findViewById(R.id.row);
		if(AppConfig.isMockEnabled()) {
			row.setOnClickListener(this);
		}
		
		sttView = (TextView) rowView.findViewById(R.id.tvSTT);
		customerCodeView = (TextView) rowView.findViewById(R.id.tvCustomerCode);
		customerNameView = (TextView) rowView.findViewById(R.id.tvCustomerName);
		customerCodeNameView = (TextView) rowView.findViewById(R.id.tvCustomerCodevsName);
		addressView = (TextView) rowView.findViewById(R.id.tvAddress);
		imageNumberView = (TextView) rowView.findViewById(R.id.tvImageNumber);
		visitPlanView = (TextView) rowView.findViewById(R.id.tvVisitPlan);
		noResultView = (TextView) rowView.findViewById(R.id.tvNoResultInfo);
		staffNameView = (TextView) rowView.findViewById(R.id.tvNvbnName);
		
		if(AppConfig.isMockEnabled()) {
			customerCodeView.setOnClickListener(this);
			customerNameView.setOnClickListener(this);
			addressView.setOnClickListener(this);
			imageNumberView.setOnClickListener(this);
			visitPlanView.setOnClickListener(this);
			staffNameView.setOnClickListener(this);
		}

		if(!AppConfig.isMockEnabled()) {
			// pictureLayout is looked up only in non-mock mode and stays null in mock mode.
			pictureLayout = (LinearLayout) rowView.findViewById(R.id.ll_list_picture);
			pictureLayout.setOnClickListener(this);

		}
	}
	
	/**
	 * position is zero-based and shown plus one, so position 0 displays "1". customer must be
	 * non-null, because its fields are read without a check.
	 */
	public void bind(int position, CustomerVisit customer) {
		this.customer = customer;
		if(AppConfig.isMockEnabled()) {
			sttView.setText("" + (position + 1));
		} else {
			sttView.setText("" + (position + 1));
		}
		if(AppConfig.isMockEnabled()) {
			if(!StringUtils.isNullOrEmpty(customer.customerCode)) {
				customerCodeView.setText(customer.customerCode);
			} else {
				customerCodeView.setText(R.string.TEXT_BLANK_N_A);
			}
			if(!StringUtils.isNullOrEmpty(customer.customerName)) {
				customerNameView.setText(customer.customerName);
			} else {
				customerNameView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}
		}
		
		if(!AppConfig.isMockEnabled()) {
			// The four branches cover every mix of blank code and name. For example, code "C01"
			// with an empty name shows "C01 - " followed by the N/A string, and both blank show
			// N/A alone.
			if(!StringUtils.isNullOrEmpty(customer.customerCode) && !StringUtils.isNullOrEmpty(customer.customerName)){
				customerCodeNameView.setText(customer.customerCode + " - " + customer.customerName);
			} else if(!StringUtils.isNullOrEmpty(customer.customerCode) && StringUtils.isNullOrEmpty(customer.customerName)) {
				customerCodeNameView.setText(customer.customerCode + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
			} else if(StringUtils.isNullOrEmpty(customer.customerCode) && !StringUtils.isNullOrEmpty(customer.customerName)){
				customerCodeNameView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + customer.customerName);
			} else if(StringUtils.isNullOrEmpty(customer.customerCode) && StringUtils.isNullOrEmpty(customer.customerName)){
				customerCodeNameView.setText(R.string.TEXT_BLANK_N_A);
			}
		}
		
		
		// A non-blank address is marked selected. In non-mock mode the address label always
		// precedes the address or the N/A text.
		if(!StringUtils.isNullOrEmpty(customer.address)) {
			if(AppConfig.isMockEnabled()) {
				this.addressView.setText(customer.address);
			} else {
				this.addressView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " " + customer.address);
			}
			addressView.setSelected(true);
		} else {
			if(!AppConfig.isMockEnabled()) {
				this.addressView.setText(DateUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}
			if(AppConfig.isMockEnabled()) {
				this.addressView.setText(R.string.TEXT_BLANK_N_A);
			}					
		}
		
		if(!StringUtils.isNullOrEmpty(customer.routeName)) {
			visitPlanView.setText(customer.routeName);
		} else {
			if(!AppConfig.isMockEnabled()) {
				visitPlanView.setText(R.string.TEXT_BLANK_N_A);
			} 
			if(AppConfig.isMockEnabled()) {
				visitPlanView.setText(R.string.TEXT_BLANK_N_A);
			}
		}						
		// The photo count is shown as its plain string value, so 0 displays "0".
		this.imageNumberView.setText("" + customer.photoCount);
		
		if(AppConfig.isMockEnabled()) {
			staffNameView.setText(customer.staffName);
		} else {
			// Outside mock mode the staff name follows a label. A null staffName is printed as
			// "null" in both modes.
			staffNameView.setText(DateUtils.getString(R.string.TEXT_FEEDBACK_LABEL_STAFF_NAME) + " " + customer.staffName);
		}
				
		// The visit plan view is visible only when GlobalInfo reports a routing value of exactly
		// 1. Any other value hides it.
		if(GlobalInfo.getInstance().getIsRouting() == 1) {
			visitPlanView.setVisibility(View.VISIBLE);
		} else {
			visitPlanView.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Hides the per-customer views and shows the no-result message. Nothing here shows those views
	 * again, so a row used this way needs another call to make them visible.
	 */
	public void showNotFound() {
		sttView.setVisibility(View.GONE);
		customerCodeView.setVisibility(View.GONE);
		customerNameView.setVisibility(View.GONE);
		addressView.setVisibility(View.GONE);
		imageNumberView.setVisibility(View.GONE);
		visitPlanView.setVisibility(View.GONE);
		staffNameView.setVisibility(View.GONE);
		
		noResultView.setVisibility(View.VISIBLE);	
		noResultView.setText(DateUtils.getString(R.string.TEXT_LABLE_CAN_NOT_FIND_CUSTOMER));
	}

	@Override
	public void onClick(View v) {
		// A click is forwarded only when it comes from one of the listed views and a listener is
		// set. Any other click, or any click with no listener, goes to the keyboard branch.
		if ((v == customerCodeView || (v == customerNameView) || (v == listLayout) || (v == addressView) || (v == imageNumberView) ||  (v == visitPlanView) || (v == staffNameView) || v == pictureLayout) && listener != null) {
			listener.onItemSelected2(ACTION_ROW, v, customer);
		} else {
			if(this.context!=null){
				// The cast requires the context to be a GlobalBaseActivity. Any other Context
				// throws ClassCastException here.
				ViewUtils.hideKeyboard((GlobalBaseActivity)this.context);
			}
		}
	}
}
