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
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.utils.StringUtils;

import java.util.List;

/**
 * Spinner adapter for staff: the closed spinner shows only the hint text, and the drop-down rows
 * show each staff member's name, battery and update time.
 */
public class StaffPositionAdapter extends ArrayAdapter<StaffDto>  {
	
	/** Whether the hint is shown */
    public boolean enabled = true;  
	/** Text to display like a hint */
    private String hint = "";
	/** TextView to display hint */
    TextView hintView = null;	

    public boolean hidden = false;
	public StaffPositionAdapter(Context context, List<StaffDto> objects) {
		// Resource id -1 is never inflated, because both getView and getDropDownView build their
		// own views.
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
    		// A null hint hides the closed spinner in the same way as enabled being false. An
    		// empty hint still shows an empty view.
    		hintView.setVisibility(View.GONE);
    	}else{ //Activate hint
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(hint,BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
    		hintView.setText(builder.build());
    		hintView.setVisibility(View.VISIBLE);
    	}
		
		// A new TextView is created on every call and convertView is ignored, so hintView always
		// holds the most recently returned view.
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
			// Every row layout must contain tvName, tvPosition, tvBattery and tvTimeUpdate. A
			// missing id leaves a null field in the holder and causes a crash when the row is
			// bound.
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
		
		// Recycled rows may still carry GONE from an earlier item, so every view is reset to
		// visible before the item's rules are applied.
		holder.positionView.setVisibility(View.VISIBLE);
		holder.batteryView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		

		//Set the data
		StaffDto obj = getItem(position);
		if(obj != null){
			holder.nameView.setText(obj.staff.staffName);
			// With status 1 only the name is shown. The battery colour is also left unchanged from
			// the previous item.
			if(obj.getStatus() == 1){
				//Status 1: hide position, battery and time
				holder.positionView.setVisibility(View.GONE);
				holder.batteryView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
			}else{
				// Any latitude or longitude that is zero or negative counts as having no position.
				// Points in the southern or western hemisphere therefore show the cannot-locate
				// text.
				if (obj.lat <= 0 || obj.lng <= 0) {
					holder.positionView.setText(StringUtils.getString(getContext(),R.string.TEXT_CANT_LOCATE_YOUR_POSITION));
					//No valid position
					holder.batteryView.setVisibility(View.GONE);
					holder.timeView.setVisibility(View.GONE);
				} else {
					// The battery value is truncated, not rounded. For example, 19.9 is shown as
					// "19%" but is still coloured as low.
					holder.batteryView.setText((int) obj.battery + "%");
					holder.batteryView.setVisibility(View.VISIBLE);
					holder.timeView.setText(obj.updateTime);
					holder.timeView.setVisibility(View.VISIBLE);
					// When a valid position exists, the position text is hidden and only battery
					// and time are shown.
					holder.positionView.setVisibility(View.GONE);
				}
				// This runs even when the battery view is hidden, so the colour is always set
				// again for rows with a status other than 1.
				if(obj.battery <20){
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
