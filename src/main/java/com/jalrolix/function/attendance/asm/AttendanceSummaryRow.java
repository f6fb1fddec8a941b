/*
 * Draws the totals line for the attendance list by inflating the same row layout as the list items
 * into a TableRow. The constructor finds the cells once; bindSummary then hides the supervisor,
 * group and index cells, shows the title cell and fills the four counts in bold, with the late
 * count in red.
 */
package com.jalrolix.function.attendance.asm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AttendanceSummary;

public class AttendanceSummaryRow extends TableRow {

    /**
     * Inflated with this row as parent, so the layout's views become children of the row itself.
     */
    public View rowView;
    private Context context;
    private TextView sttText;
    private TextView titleText;
    private TextView supervisorText;
    private TextView groupText;
    private TextView totalStaffText;
    private TextView onTimeText;
    private TextView lateText;
    private TextView notCheckedText;

    public AttendanceSummaryRow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowView = inflater.inflate(R.layout.layout_attendance_asm_row, this);
        this.titleText = (TextView) this.rowView.findViewById(R.id.tvTitTotal);
        this.supervisorText = (TextView) this.rowView.findViewById(R.id.tvGiamSat);
        this.groupText = (TextView) this.rowView.findViewById(R.id.tvNhomBH);
        this.totalStaffText = (TextView) this.rowView.findViewById(R.id.tvTongSoNV);
        this.onTimeText = (TextView) this.rowView.findViewById(R.id.tvDungGio);
        this.lateText = (TextView) this.rowView.findViewById(R.id.tvDiTre);
        this.notCheckedText = (TextView) this.rowView.findViewById(R.id.tvChuaChamCong);
        // The index cell is looked up only in mock mode, matching its mock-only use in
        // bindSummary.
        if(AppConfig.isMockEnabled()) {
            this.sttText = (TextView) this.rowView.findViewById(R.id.tvSTT);
        }

    }

    /**
     * Expects a non-null summary, since its counts are read directly.
     */
    public void bindSummary(AttendanceSummary summary) {
        supervisorText.setVisibility(View.GONE);
        groupText.setVisibility(View.GONE);
        if(AppConfig.isMockEnabled()) {
            sttText.setVisibility(View.GONE);
        }

        // The title cell is shown only here; the list adapter never touches it on rows from the
        // same layout.
        titleText.setVisibility(View.VISIBLE);

        totalStaffText.setText(String.valueOf(summary.getTotalStaff()));
        onTimeText.setText(String.valueOf(summary.getOnTimeCount()));
        lateText.setText(String.valueOf(summary.getLateCount()));
        lateText.setTextColor(BitmapUtil.getColor2(R.color.RED));
        notCheckedText.setText(String.valueOf(summary.getNotCheckedCount()));

        // A null typeface with BOLD gives the platform's default font in bold.
        titleText.setTypeface(null, Typeface.BOLD);
        totalStaffText.setTypeface(null, Typeface.BOLD);
        onTimeText.setTypeface(null, Typeface.BOLD);
        lateText.setTypeface(null, Typeface.BOLD);
        notCheckedText.setTypeface(null, Typeface.BOLD);
    }




}
