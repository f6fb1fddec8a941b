/*
 * Feeds a ListView with one row per AttendanceStaffItem, showing supervisor, sales group and the
 * total, on-time, late and not-checked counts. getView reuses or inflates a row, caches its
 * TextViews in fields and then calls bindRow, which writes into those cached views, so bindRow
 * only makes sense right after getView has set them for the same row. Taps on the group cell come
 * back through onClick and are passed to the owning fragment with the action code given at
 * construction.
 */
package com.jalrolix.function.attendance.asm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AttendanceSummary.AttendanceStaffItem;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class AttendanceAsmAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Code passed back to the listener on every group tap; the fragment compares it with its own
     * action constant.
     */
    private int actionCode;
    private Context context;
    private AttendanceAsmFragment listener;
    /**
     * Backing list, stored by reference; the fragment keeps the same ArrayList and refills it in
     * place before notifying, so the adapter sees each refresh.
     */
    private ArrayList<AttendanceStaffItem> items;
    /**
     * Holds the row last returned by getView; the TextView fields below likewise point at that
     * row's widgets until the next getView call.
     */
    View rowView;
    private TextView sttText;
    private TextView supervisorText;
    private TextView groupText;
    private TextView totalStaffText;
    private TextView onTimeText;
    private TextView lateText;
    private TextView notCheckedText;

    public AttendanceAsmAdapter(Context context, int actionCode, ArrayList<AttendanceStaffItem> items,
            AttendanceAsmFragment listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AttendanceStaffItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the item, when the list is
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled convertView is reused as is; only a missing one is inflated.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            v = vi.inflate(R.layout.layout_attendance_asm_row, null);
        }
        this.rowView = v;
        this.supervisorText = ((TextView) v.findViewById(R.id.tvGiamSat));
        this.groupText = ((TextView) v.findViewById(R.id.tvNhomBH));
        this.totalStaffText = ((TextView) v.findViewById(R.id.tvTongSoNV));
        this.onTimeText = ((TextView) v.findViewById(R.id.tvDungGio));
        this.lateText = ((TextView) v.findViewById(R.id.tvDiTre));
        this.notCheckedText = ((TextView) v.findViewById(R.id.tvChuaChamCong));
        // The index column is only looked up in mock mode, and bindRow only touches it under the
        // same check, so outside mock mode it stays null.
        if(AppConfig.isMockEnabled()) {
            this.sttText = ((TextView) v.findViewById(R.id.tvSTT));
        }

        groupText.setOnClickListener(this);
        // The position stored in the tag is what onClick reads back to find the tapped item.
        groupText.setTag(Integer.valueOf(position));
        bindRow(position, getItemAt(position));
        return v;
    }

    public void bindRow(int index, AttendanceStaffItem item){

        // Joins code and name as "code - name": code "G1" with name "North" gives "G1 - North", a
        // code alone gives "G1 - ", a name alone gives "North", and neither gives an empty string.
        String giamSatText = "";
        if (!StringUtils.isNullOrEmpty(item.getSupervisorCode())) {
            giamSatText = item.getSupervisorCode() + " - ";
        }
        if (!StringUtils.isNullOrEmpty(item.getSupervisorName())) {
            giamSatText += item.getSupervisorName();
        }
        if(AppConfig.isMockEnabled()) {
            // In mock mode the 1-based index and the supervisor text are set only when there is
            // supervisor text; otherwise the index column is hidden.
            if (!StringUtils.isNullOrEmpty(giamSatText)) {
                this.sttText.setVisibility(View.VISIBLE);
                this.supervisorText.setText(giamSatText);
                this.sttText.setText(String.valueOf(index+1));
            } else {
                this.sttText.setVisibility(View.GONE);
            }
        } else {
            // Outside mock mode the supervisor line appears only on rows flagged by
            // markGroupStarts as the first of a supervisor run, prefixed by a label string.
            if (item.isGroupStart()) {
                this.supervisorText.setVisibility(View.VISIBLE);
                this.supervisorText.setText(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON)+" "+giamSatText);
            } else {
                this.supervisorText.setVisibility(View.GONE);
            }
        }
        // Built the same way as the supervisor text: code and name joined by " - ".
        String nhomBanHang = "";
        if (!StringUtils.isNullOrEmpty(item.getGroupCode())) {
            nhomBanHang = item.getGroupCode() + " - ";
        }
        if (!StringUtils.isNullOrEmpty(item.getGroupName())) {
            nhomBanHang += item.getGroupName();
        }
        if(AppConfig.isMockEnabled()) {
            this.groupText.setText(nhomBanHang);
            this.groupText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        } else {
            // Two spans: the label in black, then the group text in a second color.
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(StringUtils.getString(context, R.string.TEXT_GROUP_SALE_COLON), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(" "+nhomBanHang, BitmapUtil.getColor2(R.color.COLOR_USER_NAME), Typeface.NORMAL);

            this.groupText.setText(builder.build());
        }
        // The four counts are shown as plain numbers in both modes.
        this.totalStaffText.setText(String.valueOf(item.getTotalStaff()));
        this.onTimeText.setText(String.valueOf(item.getOnTimeCount()));
        this.lateText.setText(String.valueOf(item.getLateCount()));
        this.notCheckedText.setText(String.valueOf(item.getNotCheckedCount()));
    }

    
    @Override
    public void onClick(View view) {
        // Defaults to the first item when the tag's string form is empty.
        int position = 0;
        if (!StringUtils.isNullOrEmpty(view.getTag().toString())) {
            position = ((Integer) view.getTag()).intValue();
        }
        // Only the group cell is registered in getView, so other ids fall through.
        switch (view.getId()) {
            case R.id.tvNhomBH:
                listener.onItemClick(this.actionCode, view, items.get(position));
                break;

            default:
                break;
        }

    }
    
}
