/*
 * ArrayAdapter over StaffDto for a spinner: the closed spinner shows only a title string, and each
 * drop-down row shows a staff name with either battery level and update time or a cannot-locate
 * message. The title comes from setTitle and is shown only while titleVisible is true. Drop-down
 * rows reuse convertView and keep a StaffViewHolder in its tag so the child views are looked up
 * once per inflated row.
 */
package com.jalrolix.function.supervisor.route;

import android.content.Context;
import android.graphics.Color;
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
 * Spinner adapter listing staff with their battery level and last update time.
 */
public class StaffPositionSpinnerAdapter extends ArrayAdapter<StaffDto> {
    /**
     * When false, getView returns a hidden TextView.
     */
    public boolean titleVisible = true;
    private String title = "";
    TextView titleView = null;
    public boolean dropDownEnabled = false;

    public StaffPositionSpinnerAdapter(Context context, List<StaffDto> list) {
        // Both getView and getDropDownView are overridden and build their own views, so
        // ArrayAdapter never inflates from the resource id passed here.
        super(context, -1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, ignoring convertView and position, so the closed
        // spinner shows the same title whichever item is selected.
        titleView = new TextView(parent.getContext());

        // A null title is handled like a hidden title.
        if (titleVisible && title != null) {

            SpannableBuilder builder = new SpannableBuilder();
            builder.append(title, BitmapUtil.getColor2(R.color.BLACK), 0);

            titleView.setText(builder.build());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        return titleView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        StaffViewHolder holder;

        // Child lookups happen only when a row is first inflated; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_staff_position_row, parent, false);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
            TextView positionView = (TextView) convertView.findViewById(R.id.tvPosition);
            TextView batteryView = (TextView) convertView.findViewById(R.id.tvBattery);
            TextView timeView = (TextView) convertView.findViewById(R.id.tvTimeUpdate);

            holder = new StaffViewHolder(nameView, positionView, batteryView, timeView);
            convertView.setTag(holder);
        } else {
            holder = (StaffViewHolder) convertView.getTag();
        }

        StaffDto staffDto = getItem(position);

        // A null item leaves a recycled row showing the previous staff's data.
        if (staffDto != null) {
            holder.nameView.setText(staffDto.staff.staffName);

            // A position counts as known only when both lat and lng are strictly positive.
            // Example: lat 10.7 and lng 106.6 show battery and time; lng 0 or -0.1 shows the
            // cannot-locate message instead.
            if (!(staffDto.lat <= 0) && !(staffDto.lng <= 0)) {
                holder.batteryView.setText((int) (staffDto.battery) + "%");
                holder.batteryView.setVisibility(View.VISIBLE);

                holder.timeView.setText(staffDto.updateTime);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.positionView.setVisibility(View.GONE);
            } else {
                //null toa do
                holder.positionView.setText(StringUtils.getString(getContext(), R.string.TEXT_CANT_LOCATE_YOUR_POSITION));
                holder.positionView.setVisibility(View.VISIBLE);
                holder.batteryView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
            }

            // Color is set even when the battery view is hidden; the threshold of 20 matches the
            // popup, so 19.5 shows "19%" in red.
            if (staffDto.battery < 20) {
                holder.batteryView.setTextColor(Color.RED);
            } else {
                holder.batteryView.setTextColor(Color.BLACK);
            }
        }

        return convertView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Holds one row's four TextViews so getDropDownView can rebind a recycled row without calling
     * findViewById.
     */
    public class StaffViewHolder {
        public TextView nameView;
        public TextView positionView;
        public TextView batteryView;
        public TextView timeView;

        public StaffViewHolder(TextView nameView, TextView positionView, TextView batteryView, TextView timeView) {
            this.nameView = nameView;
            this.positionView = positionView;
            this.batteryView = batteryView;
            this.timeView = timeView;
        }
    }


}
