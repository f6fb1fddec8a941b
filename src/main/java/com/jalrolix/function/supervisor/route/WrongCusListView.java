/*
 * Shows a table of RouteCheckResult.WrongCusItem entries, each with customer name, street, start
 * and end time, note and revenue, in a list inflated into rootView. A styled header row is added
 * only when AppConfig.isMockEnabled() is true. The inner adapter keeps the result's items list
 * itself, so its clear and addAll change the list the result holds. Revenue visibility follows
 * GlobalInfo's order-allowed flag in both the header and every row, and setResultCount switches
 * between the list and a no-result layout.
 */
package com.jalrolix.function.supervisor.route;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RouteCheckResult;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class WrongCusListView extends ScrollView {

    private GlobalBaseActivity activity;
    public View rootView;
    private ListView listView;
    private WrongCusAdapter adapter;
    LinearLayout noResultLayout;

    /**
     * Leaves every field null; setResultCount then does nothing because of its null check.
     */
    public WrongCusListView(Context context) {
        super(context);
    }

    public WrongCusListView(final Context context, RouteCheckResult result) {
        super(context);
        // The context must be a GlobalBaseActivity or this cast throws ClassCastException.
        this.activity = (GlobalBaseActivity) context;
        LayoutInflater mInflater = activity.getLayoutInflater();
        rootView = mInflater.inflate(R.layout.rt_layout_wrong_cus_list_view, null);
        noResultLayout = (LinearLayout) rootView.findViewById(R.id.llNoResult);
        listView = (ListView) rootView.findViewById(R.id.lstWrongList);
        // The header is added before setAdapter; on Android versions before 4.4, ListView rejects
        // addHeaderView once an adapter is set.
        addHeaderRow(mInflater);
        adapter = new WrongCusAdapter(activity, 0, result.items, this);
        listView.setAdapter(adapter);
    }

    /**
     * Reuses the data-row layout as a header, styling each cell as bold white text on the button
     * color; nothing is added when mock mode is off.
     */
    private void addHeaderRow(LayoutInflater mInflater) {
        if (AppConfig.isMockEnabled()) {
            View v = mInflater.inflate(R.layout.rt_layout_less_than_2_min_row, null);
            TextView tvSTT = ((TextView) v.findViewById(R.id.tvSTT));


            TextView tvCusName = ((TextView) v.findViewById(R.id.tvCusName));
            TextView tvCusAddress = ((TextView) v.findViewById(R.id.tvCusStreet));
            TextView tvStartTime = ((TextView) v.findViewById(R.id.tvStartTime));
            TextView tvRevenue = ((TextView) v.findViewById(R.id.tvRevenue));
            TextView tvTotal = ((TextView) v.findViewById(R.id.tvEndTime));
            TextView tvNote = ((TextView) v.findViewById(R.id.tvNote));


            tvSTT.setGravity(Gravity.CENTER);
            tvSTT.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvSTT.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvSTT.setTypeface(null, Typeface.BOLD);

            // Tên Khách hàng
            tvCusName.setGravity(Gravity.CENTER);
            tvCusName.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvCusName.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvCusName.setTypeface(null, Typeface.BOLD);

            tvCusAddress.setGravity(Gravity.CENTER);
            tvCusAddress.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvCusAddress.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvCusAddress.setTypeface(null, Typeface.BOLD);

            // Gio bat dau
            tvStartTime.setGravity(Gravity.CENTER);
            tvStartTime.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvStartTime.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvStartTime.setTypeface(null, Typeface.BOLD);

            tvRevenue.setGravity(Gravity.CENTER);
            tvRevenue.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvRevenue.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvRevenue.setTypeface(null, Typeface.BOLD);

            tvTotal.setGravity(Gravity.CENTER);
            tvTotal.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvTotal.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvTotal.setTypeface(null, Typeface.BOLD);

            tvNote.setGravity(Gravity.CENTER);
            tvNote.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvNote.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvNote.setTypeface(null, Typeface.BOLD);

            // The revenue cell is configured after the header is added; this still takes effect
            // because it is the same view object.
            listView.addHeaderView(v);
            if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
                tvRevenue.setVisibility(View.VISIBLE);
            } else {
                tvRevenue.setVisibility(View.GONE);
            }
            // Label is the sales text followed directly by the sales unit from ViewUtils.
            tvRevenue.setText(StringUtils.getString(activity, R.string.TEXT_SALES) + ViewUtils.getSalesUnit());
        }
    }

    /**
     * set number stores of list result
     */

    public void setResultCount(int count) {
        // A count of zero or less shows the no-result layout and hides the list.
        if (noResultLayout != null) {
            if (count > 0) {
                noResultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Raw ArrayAdapter whose counts and items come from the items list rather than ArrayAdapter's
     * own storage.
     */
    private class WrongCusAdapter extends ArrayAdapter {

        private ArrayList<RouteCheckResult.WrongCusItem> items;
        private Context context;
        /**
         * These TextViews belong to the adapter, not to a row: getView overwrites them for each
         * row and bindRow writes through them, so bindRow must run right after those lookups;
         * called on its own it writes into whichever row was bound last.
         */
        private TextView tvSTT;
        private TextView tvCusName;
        private TextView tvCusStreet;
        private TextView tvStartTime;
        private TextView tvEndTime;
        private TextView tvRevenue;
        private TextView tvSaleTitle;
        private TextView tvNote;

        public WrongCusAdapter(Context context, int textViewResourceId, ArrayList<RouteCheckResult.WrongCusItem> objects, WrongCusListView listView) {
            super(context, textViewResourceId, objects);
            // Same list object the caller passed, so changes made outside the adapter show up in
            // getCount and getView.
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public RouteCheckResult.WrongCusItem getEntry(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public void addAll(Collection objects) {
            this.items.addAll(objects);
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            View v = row;
            // The mock background is applied only when a row is first inflated; recycled rows keep
            // it.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.rt_layout_less_than_2_min_row, null);
                if (AppConfig.isMockEnabled()) {
                    v.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_BG));
                }
            }
            tvSTT = (TextView) v.findViewById(R.id.tvSTT);
            tvCusName = (TextView) v.findViewById(R.id.tvCusName);
            tvCusStreet = (TextView) v.findViewById(R.id.tvCusStreet);
            tvEndTime = (TextView) v.findViewById(R.id.tvEndTime);
            tvRevenue = (TextView) v.findViewById(R.id.tvRevenue);
            tvStartTime = (TextView) v.findViewById(R.id.tvStartTime);
            // The layout may have no tvSaleTitle, in which case this is null and bindRow skips it.
            tvSaleTitle = (TextView) v.findViewById(R.id.tvSaleTitle);
            tvNote = (TextView) v.findViewById(R.id.tvNote);
            tvSTT.setGravity(Gravity.CENTER);
            bindRow(position, getEntry(position));
            return v;
        }

        /**
         * Writes one item into the row views just looked up by getView. The number shown is
         * position + 1, so the first item reads "1"; a ListView with a header passes adapter
         * positions, which exclude the header.
         */
        public void bindRow(int position, RouteCheckResult.WrongCusItem dto) {
            if (!AppConfig.isMockEnabled()) {
                tvSTT.setText((position + 1) + "");
                if (tvSaleTitle != null) {
                    tvSaleTitle.setText(StringUtils.getString(context, R.string.TEXT_SALES) + ViewUtils.getSalesUnit() + ":");
                }
            }
            if (AppConfig.isMockEnabled()) {
                tvSTT.setText((position + 1) + "");

                if (tvSaleTitle != null) {
                    tvSaleTitle.setText(StringUtils.getString(context, R.string.TEXT_SALES) + ViewUtils.getSalesUnit() + ":");
                }
            }
            tvCusName.setText(dto.name);
            // Null or empty street shows N/A, while a note is replaced only when null, so an empty
            // note shows blank.
            if (!StringUtils.isNullOrEmpty(dto.street)) {
                tvCusStreet.setText(dto.street);
            } else {
                tvCusStreet.setText(R.string.TEXT_BLANK_N_A);
            }
            tvStartTime.setText(dto.startTime);
            tvEndTime.setText(dto.endTime);
            if (dto.note != null) {
                tvNote.setText(dto.note);
            } else {
                tvNote.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }
            // An order-allowed flag of 1 shows the revenue cell and its label; any other value
            // hides both.
            if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
                tvRevenue.setVisibility(View.VISIBLE);
                if (tvSaleTitle != null) {
                    tvSaleTitle.setVisibility(View.VISIBLE);
                }
                // Revenue is divided by the currency unit before formatting; for example 1500000
                // with a unit of 1000 gives 1500.
                tvRevenue.setText(DateUtils.formatNumber(dto.revenue / GlobalInfo.getInstance().getCurrencyUnit(), "f"));
            } else {
                tvRevenue.setVisibility(View.GONE);
                if (tvSaleTitle != null) {
                    tvSaleTitle.setVisibility(View.GONE);
                }
            }
        }
    }
}
