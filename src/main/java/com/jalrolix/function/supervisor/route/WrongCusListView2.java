/*
 * A scrolling view shows a list of customer entries taken from a WrongPlanData, plus a panel shown
 * when there are no results. The constructor inflates the layout and finds the list and the empty
 * panel. It adds a column header row only in mock mode, then attaches the inner adapter over
 * planData.wrongCustomers. For each row, getView stores that row's text views in adapter fields
 * and then calls bindRow to fill them. The revenue column is shown only while the global
 * order-allowed flag is 1, checked both for the header and for every row.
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
import com.jalrolix.function.dto.view.WrongPlanData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class WrongCusListView2 extends ScrollView {

    private GlobalBaseActivity activity;
    private ListView listView;

    private WrongCusAdapter adapter;

    /**
     * Holds the inflated layout. The constructor never adds it as a child of this ScrollView, so
     * whoever displays the list reads it from this field.
     */
    public View rootView;

    LinearLayout noResultView;

    /**
     * With this constructor activity, listView and adapter stay null. noResultView is also null,
     * so updateEmptyState does nothing.
     */
    public WrongCusListView2(Context context) {
        super(context);
    }

    public WrongCusListView2(Context context, WrongPlanData planData)  {
        super(context);
        // The cast throws ClassCastException unless the context is a GlobalBaseActivity.
        activity = (GlobalBaseActivity) context;


        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(R.layout.rt_layout_wrong_cus_list_view, null);
        listView = (ListView) rootView.findViewById(R.id.lstWrongList);
        noResultView = (LinearLayout) rootView.findViewById(R.id.llNoResult);

        // The header goes in before setAdapter, because older Android ListView versions accept
        // header views only before an adapter is set.
        addHeaderRow(inflater);

        // The adapter and ArrayAdapter's own storage both hold the same list object as
        // planData.wrongCustomers, so edits through the adapter change planData too. Resource 0 is
        // never inflated, because getView is overridden. The last argument is not kept.
        adapter = new WrongCusAdapter(activity, 0, planData.wrongCustomers,this );
        listView.setAdapter(adapter);
    }

    /**
     * A count above zero shows the list and hides the panel. Zero or any negative count does the
     * opposite.
     */
    public void updateEmptyState(int count) {
        if (noResultView != null) {
            if (count > 0) {
                noResultView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    // Adds a styled column title row above the list
    private void addHeaderRow(LayoutInflater inflater) {
        // Only mock mode gets a header row. Outside mock mode, each row carries its own sales
        // label through saleTitleView instead.
        if (AppConfig.isMockEnabled()) {
            View header = inflater.inflate(R.layout.rt_layout_wrong_cus_row, null);
            TextView tvCusName = (TextView) header.findViewById(R.id.tvCusName);
            TextView tvCusStreet = (TextView) header.findViewById(R.id.tvCusStreet);
            TextView tvPlan = (TextView) header.findViewById(R.id.tvPlan);
            TextView tvRevenue = (TextView) header.findViewById(R.id.tvRevenue);
            TextView tvTime = (TextView) header.findViewById(R.id.tvTime);
            TextView tvNote = (TextView) header.findViewById(R.id.tvNote);
            TextView tvSTT = (TextView) header.findViewById(R.id.tvSTT);

            // All seven header cells get the same button background, white bold text and centring,
            // so the header reads as one title bar.
            tvSTT.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvSTT.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvSTT.setTypeface(null, Typeface.BOLD);
            tvSTT.setGravity(Gravity.CENTER);

            tvCusName.setGravity(Gravity.CENTER);
            tvCusName.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvCusName.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvCusName.setTypeface(null, Typeface.BOLD);

            tvCusStreet.setGravity(Gravity.CENTER);
            tvCusStreet.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvCusStreet.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvCusStreet.setTypeface(null, Typeface.BOLD);

            tvPlan.setGravity(Gravity.CENTER);
            tvPlan.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvPlan.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvPlan.setTypeface(null, Typeface.BOLD);

            tvRevenue.setGravity(Gravity.CENTER);
            tvRevenue.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvRevenue.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvRevenue.setTypeface(null, Typeface.BOLD);

            tvTime.setGravity(Gravity.CENTER);
            tvTime.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvTime.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvTime.setTypeface(null, Typeface.BOLD);

            tvNote.setGravity(Gravity.CENTER);
            tvNote.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
            tvNote.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            tvNote.setTypeface(null, Typeface.BOLD);

            // set header values
            if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
                // Any flag value other than 1, such as 0 or 2, hides the revenue title.
                tvRevenue.setVisibility(View.VISIBLE);
            } else {
                tvRevenue.setVisibility(View.GONE);
            }
            // The title joins the localized sales label with the current sales unit.
            tvRevenue.setText(StringUtils.getString(activity, R.string.TEXT_SALES)
                    + ViewUtils.getSalesUnit());

            listView.addHeaderView(header);
            // The note column is hidden in the header here, and bindRow hides it in every row, so
            // the two columns stay aligned.
            tvNote.setVisibility(View.GONE);
        }
    }

    private class WrongCusAdapter extends ArrayAdapter {

        private ArrayList<WrongPlanData.WrongCusItem> items;

        private Context context;

        /**
         * These fields hold only the views of the row bound most recently. getView overwrites them
         * on every call, and bindRow reads them right after.
         */
        private TextView sttView;
        private TextView cusNameView;
        private TextView cusStreetView;
        private TextView planView;
        private TextView revenueView;
        private TextView timeView;
        private TextView saleTitleView;
        private TextView noteView;


        @Override
        public Object getItem(int position) {
            // Returns the typed entry. A position outside the list throws
            // IndexOutOfBoundsException from the ArrayList.
            return getItemAt(position);
        }

        public WrongCusAdapter(Context context, int resource,
                               ArrayList<WrongPlanData.WrongCusItem> listData, WrongCusListView2 listView) {
            super(context, resource, listData);
            this.items = listData;
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count is read from the shared list, so in-place changes show up in the next
            // layout pass.
            return items.size();
        }

        public WrongPlanData.WrongCusItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids move when entries are inserted or removed.
            return position;
        }

        @Override
        public void clear() {
            // clear and addAll edit the shared list directly and do not ask for a redraw
            // themselves.
            this.items.clear();
        }

        @Override
        public void addAll(Collection collection) {
            this.items.addAll(collection);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is. A new row is inflated only when none is offered.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.rt_layout_wrong_cus_row, null);
            }
            // The lookups repeat on every call. tvSaleTitle may be missing from the row layout,
            // which is why saleTitleView is null-checked later.
            sttView = (TextView) view.findViewById(R.id.tvSTT);
            cusNameView = (TextView) view.findViewById(R.id.tvCusName);
            cusStreetView = (TextView) view.findViewById(R.id.tvCusStreet);
            planView = (TextView) view.findViewById(R.id.tvPlan);
            revenueView = (TextView) view.findViewById(R.id.tvRevenue);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            saleTitleView = (TextView) view.findViewById(R.id.tvSaleTitle);
            noteView = (TextView) view.findViewById(R.id.tvNote);

            WrongPlanData.WrongCusItem item = getItemAt(position);
            // bindRow depends on the view fields assigned just above, so it must not be called
            // before them.
            bindRow(position, item);
            return view;
        }

        public void bindRow(int position, WrongPlanData.WrongCusItem item) {
            // Outside mock mode each row shows a sales label ending in a colon. The row number is
            // 1-based in both branches, so position 0 shows "1".
            if (!AppConfig.isMockEnabled()) {
                sttView.setText(String.valueOf(position + 1));
                if (saleTitleView != null) {
                    saleTitleView.setText(StringUtils.getString(context, R.string.TEXT_SALES)
                            + ViewUtils.getSalesUnit() + ":");
                }
            } else {
                sttView.setText(String.valueOf(position + 1));
            }
            // The four branches cover every code and name combination, so exactly one runs. For
            // example, code "C01" with an empty name gives "C01 - " followed by the blank
            // placeholder string. item.customer must not be null.
            if (!StringUtils.isNullOrEmpty(item.customer.customerCode) && !StringUtils.isNullOrEmpty(item.customer.customerName)) {
                cusNameView.setText(item.customer.customerCode + " - " + item.customer.customerName);
            } else if (StringUtils.isNullOrEmpty(item.customer.customerCode) && !StringUtils.isNullOrEmpty(item.customer.customerName)) {
                cusNameView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + item.customer.customerName);
            } else if (!StringUtils.isNullOrEmpty(item.customer.customerCode) && StringUtils.isNullOrEmpty(item.customer.customerName)) {
                cusNameView.setText(item.customer.customerCode + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
            } else if (StringUtils.isNullOrEmpty(item.customer.customerCode) && StringUtils.isNullOrEmpty(item.customer.customerName)) {
                cusNameView.setText(R.string.TEXT_BLANK_N_A);
            }
            // A null or empty street falls back to the blank placeholder.
            if (!StringUtils.isNullOrEmpty(item.customer.getStreet())) {
                cusStreetView.setText(item.customer.getStreet());
            } else {
                cusStreetView.setText(R.string.TEXT_BLANK_N_A);
            }
            planView.setText(item.plan);
            timeView.setText(item.visitTime);
            if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
                revenueView.setVisibility(View.VISIBLE);
                // In mock mode the sales label is not made visible here, but the else branch hides
                // it whatever the mode.
                if (!AppConfig.isMockEnabled() && saleTitleView != null) {
                    saleTitleView.setVisibility(View.VISIBLE);
                }
                // Revenue is divided by the global currency unit before formatting with the "f"
                // pattern. For example, revenue 1500000 with unit 1000 gives 1500.
                revenueView.setText(DateUtils.formatNumber(item.revenue / GlobalInfo.getInstance().getCurrencyUnit()
                        , "f"));
            } else {
                revenueView.setVisibility(View.GONE);
                if (saleTitleView != null) {
                    saleTitleView.setVisibility(View.GONE);
                }
            }
            // Notes are never shown in rows, matching the hidden header column.
            noteView.setVisibility(View.GONE);
        }

    }
}
