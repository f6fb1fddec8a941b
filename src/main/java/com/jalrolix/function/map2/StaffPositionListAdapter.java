package com.jalrolix.function.map2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.utils.StringUtils;

import java.util.List;

/**
 * Same behaviour as StaffPositionAdapter, but it reads each row through the CustomerDto
 * getters.
 */
public class StaffPositionListAdapter extends ArrayAdapter<CustomerDto>  {
	/** Whether the hint is shown */
    public boolean enabled = true;  
	/** Text to display like a hint */
    private String hint = "";
	/** TextView to display hint */
    TextView hintView = null;	

    public boolean hidden = false;
	public StaffPositionListAdapter(Context context, List<CustomerDto> objects) {
		// Resource id -1 is never inflated, because both view methods build their own views.
		super(context, -1, objects);
	}
	
	/**
	 * Custom getView method, shows the hint instead of the selected item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//It will be our hint section
    	hintView = new TextView(parent.getContext());
    	// Without hint
    	if(!enabled || hint == null){
    		// A null hint or a false enabled flag hides the closed spinner. An empty hint still
    		// shows an empty view.
    		hintView.setVisibility(View.GONE);
    	}else{ //Activate hint
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(hint,BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
    		hintView.setText(builder.build());
    		hintView.setVisibility(View.VISIBLE);
    	}
		
		// A new view is created on every call and convertView is ignored.
		return hintView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;
		//Check to see of if we need to initialize anything and if we can reuse anything
		if (v == null) {
			//Initialize a new view here if we need to
			LayoutInflater vi = LayoutInflater.from(getContext());
			// The layout must contain tvName, tvPosition, tvBattery and tvTimeUpdate, otherwise
			// binding the row throws an exception.
			v = vi.inflate(R.layout.layout_spinner_staff_position_row, parent, false);
			TextView nameView = (TextView) v.findViewById(R.id.tvName);
			TextView positionView = (TextView) v.findViewById(R.id.tvPosition);
			TextView batteryView = (TextView) v.findViewById(R.id.tvBattery);
			TextView timeView = (TextView) v.findViewById(R.id.tvTimeUpdate);			
			
			holder = new ViewHolder(nameView, positionView, batteryView, timeView);
			v.setTag(holder);
		} else {
			//Re-use a previously created row view
			holder = (ViewHolder) v.getTag();
		}	
		
		// Visibility is reset first because recycled rows may still be GONE from an earlier item.
		holder.positionView.setVisibility(View.VISIBLE);
		holder.batteryView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		

		//Set the data
		CustomerDto obj = getItem(position);
		if(obj != null){
			holder.nameView.setText(obj.getCustomerName());
			// With status 1 only the name is shown, and the battery colour keeps whatever value
			// the recycled row had.
			if(obj.getStatus() == 1){
				//Status 1: hide position, battery and time
				holder.positionView.setVisibility(View.GONE);
				holder.batteryView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
			}else{
				// A coordinate that is zero or negative is treated as having no position, which
				// includes southern and western coordinates.
				if (obj.getLat() <= 0 || obj.getLng() <= 0) {
					holder.positionView.setText(StringUtils.getString(getContext(),R.string.TEXT_CANT_LOCATE_YOUR_POSITION));
					//No valid position
					holder.batteryView.setVisibility(View.GONE);
					holder.timeView.setVisibility(View.GONE);
				} else {
					// The cast truncates the value, so 19.9 is shown as "19%".
					holder.batteryView.setText((int) obj.getBattery() + "%");
					holder.batteryView.setVisibility(View.VISIBLE);
					holder.timeView.setText(obj.getTimeText());
					holder.timeView.setVisibility(View.VISIBLE);
					holder.positionView.setVisibility(View.GONE);
				}
				// The colour is set on both branches so that a recycled row never keeps red from
				// an earlier low battery.
				if(obj.getBattery() < 20 ){
					//Battery is low => set red color
					holder.batteryView.setTextColor(Color.RED);
				}else{
					holder.batteryView.setTextColor(Color.BLACK);
				}
			}
			
		}
			
		return v;
	}
	
	public class ViewHolder {
		public TextView nameView;
		public TextView positionView;
		public TextView batteryView;
		public TextView timeView;
		
		public ViewHolder(TextView name, TextView position, TextView battery, TextView time){
			nameView = name;
			positionView = position;
			batteryView = battery;
			timeView = time;
		}
	}

    /*Setter for hint*/
    public void setHint(String hint){
        this.hint = hint;
    }
}
