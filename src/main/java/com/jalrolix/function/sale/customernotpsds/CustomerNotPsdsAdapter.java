/*
 * Shows the paged customer list for the screen in CustomerNotPsdsFragment and opens the
 * per-customer visit dialog. The adapter reads rows straight from the list it was given, which is
 * the fragment's customerData.customers, so the fragment's clear and addAll calls change what
 * getCount reports. Tapping a row marks that customer as selected, redraws, and has the dialog
 * send its visits request. The fragment's handling of action 180 then calls showDetail, which
 * fills the dialog and shows it. Drawing the last row asks the fragment for the next page.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.VisitReport.VisitListener;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Implements the click listener for whole rows, which is wired only when AppConfig.isMockEnabled()
 * is true. The other mode uses detailClickListener on the detail image instead.
 */
public class CustomerNotPsdsAdapter extends ArrayAdapter implements View.OnClickListener {
    private final Context context;
    private final ArrayList<VisitListener> customers;

    /**
     * One dialog is built per adapter and reused for every customer. The fragment is passed as the
     * dialog's parent.
     */
    private final CustomerNotPsdsDetailDialog detailDialog;

    /**
     * Receives loadMore calls while rows are drawn. May be null, in which case paging is never
     * triggered from here.
     */
    private final CustomerNotPsdsFragment callback;

    public CustomerNotPsdsAdapter(Context context, int textViewResourceId,
                                  ArrayList<VisitListener> customers, CustomerNotPsdsFragment callback) {
        super(context, textViewResourceId, customers);
        this.context = context;
        this.customers = customers;
        this.callback = callback;

        // Makes the dialog dismissible by back or by an outside touch, and shows its save button.
        detailDialog = new CustomerNotPsdsDetailDialog(context, callback, StringUtils.getString(context, R.string.TEXT_DETAIL_SLGT));
        detailDialog.setCancelable(true);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.setSaveBtnVisible(true);
    }

    /**
     * Reads from the held list rather than from ArrayAdapter's own storage, so the row for a
     * position always matches getCount.
     */
    @Override
    public Object getItem(int position) {
        return getCustomer(position);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    /**
     * A position outside 0..size-1 throws from ArrayList.get.
     */
    public VisitListener getCustomer(int position) {
        return customers.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VisitListener item = getCustomer(position);
        ViewHolder holder = null;
        // Inflation and findViewById run only for a fresh row. Recycled rows get their cached
        // views back through the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.psds_layout_customer_not_psds_in_month_report_row_list_view,
                    null);
            holder = new ViewHolder();

            holder.stt = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.customerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
            holder.address = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.route = (TextView) convertView.findViewById(R.id.tvTuyen);
            holder.slgtCount = (TextView) convertView.findViewById(R.id.tvSLGT);
            holder.previousMonthRevenue = (TextView) convertView.findViewById(R.id.tvDoanhSoThangTruoc);
            holder.lastOrder = (TextView) convertView.findViewById(R.id.tvLastOrder);

            // Each mode wires exactly one click path: the detail image outside mock mode, or the
            // whole row in mock mode.
            if (!AppConfig.isMockEnabled()) {
                holder.customerCode = (TextView) convertView.findViewById(R.id.tvCustomerCode);

                holder.numberVisitButton = (Button) convertView.findViewById(R.id.btnNumberVisit);
                holder.detailImage = (ImageView) convertView.findViewById(R.id.img_detail);
                holder.detailImage.setOnClickListener(detailClickListener);
            } else {
                holder.customerCode = (TextView) convertView.findViewById(R.id.tvCustomerCode);
                convertView.setOnClickListener(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // The position is re-tagged on every bind because a recycled image still carries the
        // position of its previous row. detailClickListener reads this tag.
        if (!AppConfig.isMockEnabled()) {
            holder.detailImage.setTag(position);
        }

        // The route column is hidden when GlobalInfo reports routing as 0.
        if (GlobalInfo.getInstance().getIsRouting() == 0) {
            holder.route.setVisibility(View.GONE);
        } else {
            holder.route.setVisibility(View.VISIBLE);
        }
        // onClick reads this field in mock mode to find the tapped customer.
        holder.position = position;
        if (!AppConfig.isMockEnabled()) {
            // Row numbers are 1-based: position 0 shows "1".
            holder.stt.setText(String.valueOf(position + 1));
        } else {
            holder.stt.setText(String.valueOf(position + 1));
        }
        holder.previousMonthRevenue.setText(DateUtils.formatNumber(item.previousMonthRevenue, "f"));
        holder.slgtCount.setText(item.visitCount);
        if (!AppConfig.isMockEnabled()) {
            // Outside mock mode the code and name share one view, for example "C01  -  Anna". The
            // separate name view is then left untouched.
            if (!StringUtils.isNullOrEmpty(item.customerCode)) {
                holder.customerCode.setText(item.customerCode + "  -  " + item.customerName);
            } else {
                holder.customerCode.setText(R.string.TEXT_BLANK_N_A);
            }
        } else {
            if (!StringUtils.isNullOrEmpty(item.customerCode)) {
                holder.customerCode.setText(item.customerCode);
            } else {
                holder.customerCode.setText(R.string.TEXT_BLANK_N_A);
            }
        }
        if (AppConfig.isMockEnabled()) {
            if (!StringUtils.isNullOrEmpty(item.customerName)) {
                holder.customerName.setText(item.customerName);
            } else {
                holder.customerName.setText(R.string.TEXT_BLANK_N_A);
            }
        }

        // A null or empty address, route or last order shows the N/A string resource instead.
        if (!StringUtils.isNullOrEmpty(item.address)) {
            holder.address.setText(item.address);
        } else {
            holder.address.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(item.route)) {
            holder.route.setText(item.route);
        } else {
            holder.route.setText(R.string.TEXT_BLANK_N_A);
        }
        // The last row is being shown: let the fragment fetch the next page
        if (position >= getCount() - 1 && callback != null) {
            callback.loadMore();
        }
        if (!StringUtils.isNullOrEmpty(item.lastOrder)) {
            holder.lastOrder.setText(item.lastOrder);
        } else {
            holder.lastOrder.setText(R.string.TEXT_BLANK_N_A);
        }
        if (position >= getCount() - 1 && callback != null) {
            callback.loadMore();
        }
        return convertView;
    }

    /**
     * Clears the selected flag on every customer and sets it on the tapped one.
     * notifyDataSetChanged redraws the rows before the dialog's request is sent.
     */
    View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (VisitListener c : customers) {
                c.selected = false;
            }
            customers.get((Integer) v.getTag()).selected = true;
            notifyDataSetChanged();
            detailDialog.requestVisits(customers.get((Integer) v.getTag()));
        }
    };

    /**
     * Cached per inflated row and stored as the row's tag. The position field is rewritten on
     * every bind.
     */
    class ViewHolder {
        TextView stt;
        TextView customerName;
        TextView address;
        TextView route;
        TextView slgtCount;
        TextView customerCode;
        Button numberVisitButton;
        TextView previousMonthRevenue;
        int position;
        ImageView detailImage;
        TextView lastOrder;
    }

    /**
     * Runs the same selection and request steps as detailClickListener, but takes the index from
     * the row's ViewHolder instead of the image tag.
     */
    @Override
    public void onClick(View view) {
        for (VisitListener c : customers) {
            c.selected = false;
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        customers.get(holder.position).selected = true;
        notifyDataSetChanged();
        detailDialog.requestVisits(customers.get(holder.position));
    }

    /**
     * Must follow a requestVisits call on the same dialog, because showVisits reads the customer
     * that requestVisits stored.
     */
    public void showDetail(KpiReport visitData) {
        detailDialog.showVisits(visitData);
        detailDialog.show();
    }
}
