/*
 * Binds each RouteTotalDto.RouteStaffItem in a shared list to one row of the route table. getView
 * reuses or inflates a row, looks its child views up into adapter fields, sets tags, listeners and
 * route-column visibility, then calls bindRow to fill those same fields from the item.
 * AppConfig.isMockEnabled() picks one of two layouts of the same row: an index cell plus three
 * separate duration cells, or one combined colored duration cell with labelled supervisor and
 * group text. Taps on the group cell go back to the owning SalesRouteFragment through onItemClick,
 * carrying the adapter's actionId and the tapped item.
 */
package com.jalrolix.function.map2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RouteTotalDto;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Supervise sales route table adapter
 */
public class SalesRouteAdapter extends BaseAdapter implements OnClickListener {

    private Context context;
    /**
     * Receives group-cell taps via onItemClick; it is also the fragment that owns and refills the
     * items list.
     */
    private SalesRouteFragment listener;
    /**
     * Shared with the fragment, which clears and refills this same list in place, so getCount
     * reads the current size on every call.
     */
    private ArrayList<RouteTotalDto.RouteStaffItem> items;
    /**
     * Handed back unchanged as the eventType of each onItemClick call.
     */
    private int actionId;

    /**
     * These fields hold the views of whichever row getView handled last, so bindRow must run
     * straight after the lookup in getView for the same row.
     */
    private TextView indexView;
    private TextView supervisorView;
    private TextView groupView;
    private TextView pointsView;
    private TextView onRouteView;
    private TextView offRouteView;
    private TextView under2MinView;
    private TextView between2And30View;
    private TextView over30MinView;
    private TextView timeVisitView;

    public SalesRouteAdapter(Context context, int actionId, ArrayList<RouteTotalDto.RouteStaffItem> items,
                             SalesRouteFragment listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Get the item at a position
     *
     * @param position
     * @return the route item
     */
    public RouteTotalDto.RouteStaffItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the item itself.
        return position;
    }

    View rowView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A fresh row is inflated only when the list has no recycled view to offer.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_route_sale_asm_row, null);
        }

        rowView = view;

        // The lookups repeat on every call because the fields are shared by all rows and a
        // recycled view may have shown another position.
        supervisorView = (TextView) view.findViewById(R.id.tvGiamSat);
        groupView = (TextView) view.findViewById(R.id.tvNhomBH);
        pointsView = (TextView) view.findViewById(R.id.tvSodiemban);
        onRouteView = (TextView) view.findViewById(R.id.tvDungtuyen);
        offRouteView = (TextView) view.findViewById(R.id.tvSaituyen);
        // The index cell exists only in the mock layout, so indexView is looked up only in that
        // mode and bindRow touches it only in that mode.
        if (AppConfig.isMockEnabled()) {
            indexView = (TextView) view.findViewById(R.id.tvSTT);
        }

        if (AppConfig.isMockEnabled()) {
            under2MinView = (TextView) view.findViewById(R.id.tv2phut);
            between2And30View = (TextView) view.findViewById(R.id.tv230phut);
            over30MinView = (TextView) view.findViewById(R.id.tv30phut);
        } else {
            timeVisitView = (TextView) view.findViewById(R.id.tvTimeVisit);
        }

        // Each tag holds the row position, and onClick reads the group cell's tag to find the
        // tapped item.
        supervisorView.setTag(position);
        offRouteView.setTag(position);

        groupView.setOnClickListener(this);
        groupView.setTag(position);

        // An isRouting value of 0 hides both route columns and any other value shows them; both
        // branches set visibility because a recycled row keeps the state of its last position.
        int isRouting = GlobalInfo.getInstance().getIsRouting();
        if (isRouting == 0) {
            offRouteView.setVisibility(View.GONE);
            onRouteView.setVisibility(View.GONE);
        } else {
            offRouteView.setVisibility(View.VISIBLE);
            onRouteView.setVisibility(View.VISIBLE);
        }

        bindRow(position, getItemAt(position));

        return view;
    }

    /**
     * Builds "code - name" labels for supervisor and group, e.g. code "S1" and name "Team" give
     * "S1 - Team", a code alone gives "S1 - ", a name alone gives "Team", and two empty values
     * give "".
     */
    public void bindRow(int position, RouteTotalDto.RouteStaffItem itemAt) {
        String supervisorName = "";
        if (!StringUtils.isNullOrEmpty(itemAt.getSupervisorCode())) {
            supervisorName = itemAt.getSupervisorCode() + " - ";
        }
        if (!StringUtils.isNullOrEmpty(itemAt.getSupervisorName())) {
            supervisorName += itemAt.getSupervisorName();
        }

        // In mock mode the index cell shows the 1-based position, e.g. position 0 shows "1", and
        // only when the supervisor label is non-empty; otherwise the cell is hidden.
        if (AppConfig.isMockEnabled()) {
            if (!StringUtils.isNullOrEmpty(supervisorName)) {
                indexView.setVisibility(View.VISIBLE);
                supervisorView.setText(supervisorName);
                indexView.setText(String.valueOf(position + 1));
            } else {
                indexView.setVisibility(View.GONE);
            }
        } else if (itemAt.isGroupFirst()) {
            supervisorView.setVisibility(View.VISIBLE);
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(" " + supervisorName,
                    BitmapUtil.getColor2(R.color.BLACK),
                    Typeface.NORMAL);
            supervisorView.setText(builder.build());
        } else {
            supervisorView.setVisibility(View.GONE);
        }

        if (AppConfig.isMockEnabled()) {

        }

        String groupName = "";
        if (!StringUtils.isNullOrEmpty(itemAt.getGroupCode())) {
            groupName = itemAt.getGroupCode() + " - ";
        }
        if (!StringUtils.isNullOrEmpty(itemAt.getGroupName())) {
            groupName += itemAt.getGroupName();
        }
        if (!StringUtils.isNullOrEmpty(groupName)) {
            groupView.setText(groupName);
        }

        // Mock mode shows the bare group label in the button color, while the other mode prefixes
        // a black caption and shows the label in the user-name color.
        if (AppConfig.isMockEnabled()) {
            groupView.setText(groupName);
            groupView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        } else {
            SpannableBuilder builder = new SpannableBuilder();

            builder.append(StringUtils.getString(context, R.string.TEXT_GROUP_SALE_COLON),
                    BitmapUtil.getColor2(R.color.BLACK),
                    Typeface.NORMAL);
            builder.append(" " + groupName,
                    BitmapUtil.getColor2(R.color.COLOR_USER_NAME),
                    Typeface.NORMAL);
            groupView.setText(builder.build());
        }

        // Points read as visited over total, e.g. 3 visited of 10 gives "3/10".
        pointsView.setText(itemAt.getVisitedPoints() + "/" + itemAt.getTotalPoints());
        onRouteView.setText(itemAt.getOnRouteCount() + "");
        offRouteView.setText(itemAt.getOffRouteCount() + "");
        if (AppConfig.isMockEnabled()) {
            under2MinView.setText(itemAt.getUnder2MinCount() + "");
            between2And30View.setText(itemAt.getBetween2And30MinCount() + "");
            over30MinView.setText(itemAt.getOver30MinCount() + "");
        } else {
            // The three duration counts share one cell, e.g. counts 1, 4 and 2 give "1 < 2' < 4 <
            // 30' < 2", with the outer two counts in red and the rest in black.
            SpannableBuilder builder = new SpannableBuilder();

            builder.append(String.valueOf(itemAt.getUnder2MinCount()), BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
            builder.append(" < 2' < ", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(String.valueOf(itemAt.getBetween2And30MinCount()), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(" < 30' < ", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(String.valueOf(itemAt.getOver30MinCount()), BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);

            timeVisitView.setText(builder.build());
        }
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in getView; only the group cell registers this
        // listener, so that is the only id handled.
        int pos = StringUtils.isNullOrEmpty(v.getTag().toString()) ? 0 : ((Integer) v.getTag()).intValue();
        switch (v.getId()) {
            case R.id.tvNhomBH: {
                listener.onItemClick(actionId, v, items.get(pos));
                break;
            }
        }
    }
}
