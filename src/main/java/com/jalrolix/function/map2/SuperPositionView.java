/*
 * Shows a popup card for one staff member: name, phone, update time, visit time, battery and
 * network. A caller builds it, sets an ItemClickListener with setListener, then calls bind, which
 * fills the texts and sizes rootLayout through calculateWidth. onMeasure uses the same
 * calculateWidth, so the card's width follows its longest text. Taps on the delete button, or
 * touches that fall in its top-right tap square, reach the listener as ACTION_DELETE; other areas
 * do nothing.
 */
package com.jalrolix.function.map2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.StringUtils;

/**
 * Popup view showing a staff member's position info, with a delete button
 */
public class SuperPositionView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Receives ACTION_DELETE from onClick and onTouch; it must be set before the first tap.
	 */
	ItemClickListener listener;
	/**
	 * Action code passed as the first argument of listener.onItemClick when delete is hit.
	 */
	public static final int ACTION_DELETE = 1001;
	public static final int ACTION_UPDATE = 1002;
	public RelativeLayout rootLayout;
	/* Delete Button */
	public ImageView deleteButton;

	public TextView nameView;
	public TextView cellPhoneView;
	public TextView updateTimeView;
	public TextView visitingView;
	public TextView batteryView;
	public TextView networkView;
	public LinearLayout updateLayout;
	/**
	 * Stored by bind but not read within this class.
	 */
	public int status;
	
	public SuperPositionView(Context context){
		super(context);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.layout_popup_super_position_view, this);
		
		updateTimeView = (TextView) view.findViewById(R.id.tvUpdateTime);
		// Update and visit rows start hidden; bind shows them when it has data.
		updateTimeView.setVisibility(View.GONE);
		visitingView = (TextView) view.findViewById(R.id.tvVisiting);
		visitingView.setVisibility(View.GONE);
		nameView = (TextView) view.findViewById(R.id.tvName);
		/* Add event for Delete button */
		deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
		deleteButton.setOnClickListener(this);
		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		// rootLayout clicks also reach onClick, which ignores any view but deleteButton.
		rootLayout.setOnClickListener(this);
		cellPhoneView = (TextView) view.findViewById(R.id.tvCellPhone);
    	batteryView = (TextView) view.findViewById(R.id.tvBattery);
    	networkView = (TextView) view.findViewById(R.id.tvNetWork);
    	updateLayout = (LinearLayout)view.findViewById(R.id.llUpdate);
	}
	
	/**
	 * Add listener for this View to hendle events on this View
	 * @param listener
	 */
	public void setListener(ItemClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * Calculate the width of this View from the widths of its texts
	 */
	public int calculateWidth(){
		Rect boundsName = new Rect();		
		Rect boundsCellPhone = new Rect();
		Rect boundsUpdateTime = new Rect();
		Rect boundsVisting = new Rect();
		Rect boundBatterryTxt = new Rect();
		Rect boundNetworkTxt = new Rect();
		Rect boundsTotalTime = new Rect();
		
		nameView.getPaint().getTextBounds(nameView.getText().toString(), 0, nameView.getText().toString().length(), boundsName);
		cellPhoneView.getPaint().getTextBounds(cellPhoneView.getText().toString(), 0, cellPhoneView.getText().toString().length(), boundsCellPhone);
		
		// The name gets 20% extra plus the button width and 40 px, e.g. a 100 px name with a 48 px
		// button gives 120 + 48 + 40 = 208. Before layout deleteButton.getWidth() is 0.
		int width = (int) (boundsName.width() * 1.2) + deleteButton.getWidth() + 40;
		width = Math.max(width, boundsCellPhone.width() + 30);
		
		updateTimeView.getPaint().getTextBounds(updateTimeView.getText().toString(), 0, updateTimeView.getText().toString().length(), boundsUpdateTime);
		batteryView.getPaint().getTextBounds(batteryView.getText().toString(), 0, batteryView.getText().toString().length(), boundBatterryTxt);
		networkView.getPaint().getTextBounds(networkView.getText().toString(), 0, networkView.getText().toString().length(), boundNetworkTxt);
		
		//Width of the update time row
		width = Math.max(width, boundsUpdateTime.width() + ViewUtils.dpToPx(30) + ViewUtils.dpToPx(33) + boundBatterryTxt.width() + boundNetworkTxt.width() + ViewUtils.dpToPx(30));
		
		
		visitingView.getPaint().getTextBounds(visitingView.getText().toString(), 0, visitingView.getText().toString().length(), boundsVisting);
		width = Math.max(width,
				boundsVisting.width() + 30);
		
		// boundsTotalTime is never measured, so this step only sets a 30 px floor.
		width = Math.max(width, boundsTotalTime.width() + 30);
		
		return width;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int finalWidth = calculateWidth();
        // The computed pixel width is passed in place of the incoming width spec.
        super.onMeasure(finalWidth, heightMeasureSpec);
	}
	
	/***
	 * Bind data
	 */
	public void bind(boolean isNotifiable, boolean isHasRoute, String staffLady, String staffPhone, String updateTime, String arriveTime, double batteryLevel, String networkLevel, int status){
		SpannableBuilder builder = new SpannableBuilder();
		// The phone span is built here but only applied to cellPhoneView below.
		if(!StringUtils.isNullOrEmpty(staffPhone))
			builder.append(staffPhone, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
		
		
		nameView.setText(staffLady);
		// Blue names mark notifiable staff; red marks the rest.
		if (isNotifiable) {
			nameView.setTextColor(BitmapUtil.getColor2(R.color.BLUE));
		} else {
			nameView.setTextColor(BitmapUtil.getColor2(R.color.RED));
		}
		
		if(!StringUtils.isNullOrEmpty(staffPhone))
			cellPhoneView.setText(builder.build());
		else
			cellPhoneView.setText(R.string.TEXT_BLANK_N_A);
				
		// An empty updateTime leaves updateTimeView as it was, hidden on a first bind or showing
		// an earlier value on a rebind.
		if(!StringUtils.isNullOrEmpty(updateTime)){
			builder = new SpannableBuilder();
			builder.append(updateTime, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			updateTimeView.setVisibility(View.VISIBLE);
			updateTimeView.setText(builder.build());
		}		
		
		// Both branches show the visit row; without an arrival time it reads N/A.
		if(!StringUtils.isNullOrEmpty(arriveTime)){
			builder = new SpannableBuilder();
			builder.append("", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			builder.append(arriveTime, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			visitingView.setVisibility(View.VISIBLE);
			visitingView.setText(builder.build());
		}else{
			visitingView.setText(R.string.TEXT_BLANK_N_A);
			visitingView.setVisibility(View.VISIBLE);
		}		
		
		this.status = status;
		// The cast truncates, so 19.9 shows "19%"; the red test below uses the unrounded value, so
		// 19.9 is red and 20.0 is black.
		batteryView.setText((int)batteryLevel + "%");
		if(batteryLevel < 20){
			batteryView.setTextColor(Color.RED);
		}else{
			batteryView.setTextColor(Color.BLACK);
		}
		if (!StringUtils.isNullOrEmpty(networkLevel)) {
			networkView.setText(networkLevel);
			networkView.setVisibility(View.VISIBLE);
		} else {
			networkView.setVisibility(View.GONE);
		}
		
		// Runs after every text is set, since calculateWidth measures the current texts.
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(calculateWidth(),
				LayoutParams.WRAP_CONTENT));
		
	}

	@Override
	public void onClick(View v) {
		// Only the delete button triggers the listener; any other view returns with no action.
		if(v == deleteButton){
			//Delete
			listener.onItemClick(ACTION_DELETE, deleteButton, null);
			return;
		}
	}

	/*
	 * Handle a touch event for this View
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int touchX = (int) e.getX();
		int touchY = (int) e.getY();
		int action = e.getActionMasked();			
		// determine which part of view was touched
		int area = -1;
		// Delete is tested first, so a point inside both the delete square and a bottom strip
		// counts as delete.
		if(isInDeleteArea(touchX, touchY)){
			area = 0;
		}else if(isInLeftArea(touchX, touchY)){
			area = 1;
		}else if(isInRightArea(touchX, touchY)){
			area = 2;
		}		
		switch (area) {
		case 0:
			//Delete button is pressed
			if(action == MotionEvent.ACTION_DOWN){		        
				// Fires on ACTION_DOWN only, so one press sends one delete rather than one per
				// move or up event.
				listener.onItemClick(ACTION_DELETE, deleteButton, null);
			}
			break;
		case 1:
			// Left area: no action
			break;
		case 2:
			// Right area: no action
			break;		

		default:
			break;
		}
		// Returning false leaves the event unconsumed, so normal click handling still runs after
		// this.
		return false;
	}
	
	/** Check is the touch event in tap area or not*/
	boolean isInLeftArea(int x, int y){		
		// The strip height mixes 10 dp with a raw 32 px.
		int tapSize = ViewUtils.dpToPx(10) + 32;
		int width = getWidth();
		int top = getHeight() - tapSize;
		
		// Left and right halves share x == width/2, where the left test wins because it runs
		// first.
		int leftAreaRightBound = 0 + width/2;
		
		//Check y first, x after
		if(y >= top && y <= top + tapSize){
			if(x >= 0 && x <= 0 + leftAreaRightBound){
				return true;
			}
		}
		return false;
	}
	
	boolean isInRightArea(int x, int y){		
		

		int tapSize = ViewUtils.dpToPx(10) + 32;
		int width = getWidth();
		int top = getHeight() - tapSize;
		
		int left = width/2;
		int right = left + width/2;
		
		//Check y first, x after
		if(y >= top && y <= top + tapSize){
			if(x >= left && x <= right){
				return true;
			}
		}
		return false;
	}
	/** Check a click point is in delete area of view or not */
	boolean isInDeleteArea(int x, int y){		
		// A square of 40 dp + 20 dp anchored to the top-right corner, e.g. at 2 px per dp and
		// width 400: x 280 to 400, y 0 to 120.
		int tapHeight = ViewUtils.dpToPx(40) + ViewUtils.dpToPx(20);
		
		int width = getWidth();
		int tapSize = ViewUtils.dpToPx(40) + ViewUtils.dpToPx(20);
		int left = width - tapSize;
		int top = 0;
		int right = left + tapSize;
		int bottom = top + tapHeight;
		
		//Check y first, x after
		if(y >= top && y <= bottom){
			if(x >= left && x <= right){
				return true;
			}
		}
		return false;
	}

}
