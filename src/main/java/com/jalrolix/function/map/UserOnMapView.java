/*
 * Builds the customer card shown in a map info window: it inflates the card layout, fills it from
 * a CustomerDetailModel, and reports delete, info, order and visit actions to an ItemClickListener
 * with the ACTION_* codes. Actions arrive two ways: through normal click listeners, and through
 * onTouch. onTouch maps raw touch coordinates to fixed regions, so it works for events forwarded
 * with a null source view, as MapWrapperLayout does. setListener must be called before any action
 * fires, since both paths call the listener directly.
 */
package com.jalrolix.function.map;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class UserOnMapView extends LinearLayout implements View.OnClickListener, View.OnTouchListener{

	public ImageView deleteIcon;
	public RelativeLayout rootLayout;
	public TextView address;
	private TextView distanceView;
	public TextView name;
	private TextView cellPhoneView;
	private TextView stablePhoneView;
	private TextView pageView;
	private ImageView phoneIcon;
	public LinearLayout infoLayout;
	public LinearLayout orderLayout;
	public LinearLayout visitLayout;
	public LinearLayout deleteLayout;
	private final Context context;
	public ItemClickListener listener;
	public int position;

	public static final int ACTION_DELETE = 1001;
	public static final int ACTION_INFO = 1002;
	public static final int ACTION_ORDER = 1003;
	public static final int ACTION_VISIT = 1004;

	public int textWidth;
	public boolean hideActions = false;

	/**
	 * hideActions is stored before init runs because init reads it to hide the action layouts.
	 */
	public UserOnMapView(Context context, String attr, boolean hideActions) {
		super(context);
		this.context = context;
		this.hideActions = hideActions;
		this.setOnTouchListener(this);
		init();
	}

	private void init() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.layout_user_on_map, this);
		rootLayout = (RelativeLayout) v.findViewById(R.id.llRoot);
		rootLayout.setOnClickListener(this);
		name = (TextView) v.findViewById(R.id.tvName);
		deleteIcon = (ImageView) v.findViewById(R.id.ivDelete);
		deleteLayout = (LinearLayout) v.findViewById(R.id.ll_delete);
		pageView = (TextView) v.findViewById(R.id.tvPage);
		address = (TextView) v.findViewById(R.id.tvAddress);
		cellPhoneView = (TextView) v.findViewById(R.id.tvCellPhone);
		stablePhoneView = (TextView) v.findViewById(R.id.tvStablePhone);
		phoneIcon = (ImageView) v.findViewById(R.id.iv_phone_number);
		distanceView = (TextView) v.findViewById(R.id.tvghetham);
		infoLayout = (LinearLayout) v.findViewById(R.id.tvInfo);
		orderLayout = (LinearLayout) v.findViewById(R.id.tvOrder);
		visitLayout = (LinearLayout) v.findViewById(R.id.tvVisit);
		//measure width text
		textWidth = measureTextWidth();
		if(hideActions){
			orderLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
			visitLayout.setVisibility(View.GONE);			
		}
		// With mock mode off the whole delete area is clickable; with it on, only the icon is.
		if(!AppConfig.isMockEnabled()){
			deleteLayout.setOnClickListener(this);
		}else{
			deleteIcon.setOnClickListener(this);
		}		
		infoLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		visitLayout.setOnClickListener(this);
		// khong hien detail
		phoneIcon.setVisibility(View.GONE);
		stablePhoneView.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's width spec and uses textWidth, computed once in init; as a small
		// positive int it has zero mode bits, so it is read as an UNSPECIFIED spec of that size.
		super.onMeasure(textWidth, heightMeasureSpec);
	}

	/**
	 * Measures the address text as it stands when called; from init, that is the layout's initial
	 * text, before bindCustomer sets any. Then adds 40 px of padding.
	 */
	public int measureTextWidth(){
		Rect bounds = new Rect();
		Paint textPaint = address.getPaint();
		textPaint.getTextBounds(address.getText().toString(), 0, address.getText().toString().length(), bounds);
		int width = bounds.width() + 40;
		return width;
	}

	public void setListener(ItemClickListener ms){
		this.listener = ms;
	}

	@Override
	public void onClick(View v) {
		// Delete reports no position; the other actions report the index from the last
		// bindCustomer call.
		if(v == deleteIcon || v == deleteLayout){
			listener.onItemClick(ACTION_DELETE, deleteIcon, null);
		}else if(v == infoLayout){
			listener.onItemClick(ACTION_INFO, infoLayout, position);
		}else if(v == orderLayout){
			listener.onItemClick(ACTION_ORDER, orderLayout, position);
		}else if(v == visitLayout){
			listener.onItemClick(ACTION_VISIT, visitLayout, position);
		}
	}

	/**
	 * Any visit state other than NONE_VISIT counts as visited.
	 */
	public boolean isVisited(CustomerDetailModel detail) {
		return detail.visitState != CustomerDetailModel.VisitState.NONE_VISIT;
	}

	/**
	 * index is kept for later action reports; total and isInRadius only feed the sequence label.
	 */
	public void bindCustomer(CustomerDetailModel object, int index, int total,
			int isInRadius) {
		this.position = index;

		SpannableBuilder	builder	= new SpannableBuilder();
		builder.append(StringUtils.getString(this.context, R.string.TEXT_CUSTOMER_ADDRESS_COLON) + " ", DateUtils.getColor(R.color.BLACK), 0);
		if (! StringUtils.isNullOrEmpty(object.customer.getAddress())) {
			builder.append(object.customer.address, DateUtils.getColor(R.color.BLACK), 0);
		} else {
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), DateUtils.getColor(R.color.BLACK), 0);
		}
		address.setText(builder.build());
		address.setSingleLine(true);
		if (!StringUtils.isNullOrEmpty(object.customer.getCustomerCode())) {
			name.setText(object.customer.getCustomerCode() + " - " + object.customer.customerName);
			
		} else {
			name.setText(object.customer.customerName);
			
		}
		
		builder = new SpannableBuilder();
		builder.append(StringUtils.getString(this.context, R.string.TEXT_PHONE_MOBILE) + " ", DateUtils.getColor(R.color.BLACK), 0);
		if (!StringUtils.isNullOrEmpty(object.customer.mobilePhone)) {
			// The label already ends in a space, so the number is shown after two spaces.
			builder.append(" " + object.customer.mobilePhone, DateUtils.getColor(R.color.BLACK), 0);
		} else {
			builder.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), DateUtils.getColor(R.color.BLACK), 0);
		}
		this.cellPhoneView.setText(builder.build());
		
		// The sequence label is seqLabel (or "-") over total, for example "3/12"; an in-route
		// customer with a non-zero isInRadius shows "!/12" instead. The label is only visible when
		// routing is on.
		if (object.inRoute == 1) {
			if (isInRadius == 0) {
				String distance = StringUtils.isNullOrEmpty(object.seqLabel) ? "-" : object.seqLabel;
				this.distanceView.setText(distance + "/" + String.valueOf(total));
			} else {
				this.distanceView.setText("!/" + String.valueOf(total));
			}
		} else {
			this.distanceView.setText((!StringUtils.isNullOrEmpty(object.seqLabel) ? object.seqLabel : "-") + "/" + String.valueOf(total));
		}
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			distanceView.setVisibility(View.VISIBLE);
		} else {
			distanceView.setVisibility(View.GONE);
		}
		// When ordering is allowed, the visit action is always hidden and the order action is
		// shown if the customer can order. Otherwise an off-route, too-far customer gets it only
		// if already visited, and any other customer gets it unless the beyond-routing check is on
		// and they are too far. When ordering is not allowed, only the visit action shows.
		if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
			orderLayout.setVisibility(View.VISIBLE);
			visitLayout.setVisibility(View.GONE);
			if (object.canOrder()) {
				orderLayout.setVisibility(View.VISIBLE);
				visitLayout.setVisibility(View.GONE);
			} else {
				if (object.inRoute == 0 && object.tooFar) {
					if (this.isVisited(object)) {
						orderLayout.setVisibility(View.VISIBLE);
					} else {
						orderLayout.setVisibility(View.GONE);
					}
				} else if (GlobalInfo.getInstance().getCheckBeyondRouting() == 0 || !object.tooFar) {
					orderLayout.setVisibility(View.VISIBLE);
				} else {
					orderLayout.setVisibility(View.GONE);
				}
			}
		} else {
			orderLayout.setVisibility(View.GONE);
			visitLayout.setVisibility(View.VISIBLE);
		}
		// Applied last so hideActions overrides every rule above; the info action stays hidden
		// from init.
		if(hideActions){
			orderLayout.setVisibility(View.GONE);
			visitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Regions are tested top, then left, then right, so where they overlap the delete region
		// wins; they are pure geometry and do not depend on which action layouts are visible.
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getActionMasked();
		int section = -1;
		if(isInTopArea(x, y)){
			section = 0;
		}else if(isInLeftArea(x, y)){
			section = 1;
		}else if(isInRightArea(x, y)){
			section = 2;
		}
		switch (section) {
		case 0:			
			// Only ACTION_DOWN fires an action, so one tap reports once.
			if(action == MotionEvent.ACTION_DOWN){
				listener.onItemClick(ACTION_DELETE, deleteIcon, null);
			}
			break;
		case 1: 
			if(action == MotionEvent.ACTION_DOWN){
				listener.onItemClick(ACTION_INFO, infoLayout, position);
			}
			break;
		case 2: 
			if(action == MotionEvent.ACTION_DOWN){
				listener.onItemClick(ACTION_ORDER, orderLayout, position);
			}
			break;
		}
		
		// Every touch is consumed, including ones outside all regions.
		return true;
	}

	/**
	 * A bottom strip 32 plus dpToPx(10) pixels tall, covering the left half of the width. Example:
	 * a 400x300 view where dpToPx(10) is 20 gives a strip from y 248 to 300 and x 0 to 200; x 200
	 * matches here before the right area is checked.
	 */
	boolean isInLeftArea(int x, int y){
		int height = 32 + ViewUtils.dpToPx(10);
		int width = getWidth();
		int top = (getHeight() - height);
		int	bottom = top + height;
		int	leftEdge = 0;
		int	rightEdge = leftEdge + (width / 2);
		
		if (x >= leftEdge && x <= rightEdge && y >= top && y <= bottom) {
			return true;
		}
		return false;	
	}
	
	boolean isInRightArea(int x, int y){
		int height = 32 + ViewUtils.dpToPx(10);
		int width = getWidth();
		int top = (getHeight() - height);
		int	bottom = top + height;
		int	leftEdge = width / 2;
		int	rightEdge = leftEdge + (width / 2);
		
		if (x >= leftEdge && x <= rightEdge && y >= top && y <= bottom) {
			return true;
		}
		return false;	
	}
	
	/**
	 * A square of dpToPx(20) plus dpToPx(40) in the top-right corner; if that sum is 120 px, it
	 * spans x from width minus 120 to width and y from 0 to 120.
	 */
	boolean isInTopArea(int x, int y){
		int height = ViewUtils.dpToPx(20) + ViewUtils.dpToPx(40);
		int width = ViewUtils.dpToPx(20) + ViewUtils.dpToPx(40);
		int	bottom = 0 + height;
		int	leftEdge = getWidth() - width;
		
		if (x >= leftEdge && x <= leftEdge + width && y >= 0 && y <= bottom) {
			return true;
		}
		return false;	
	}
}
