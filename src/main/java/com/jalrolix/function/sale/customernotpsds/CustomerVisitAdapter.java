/*
 * Draws the visit rows in the detail dialog. Each row shows its 1-based number, the visit time and
 * the status of one KpiGroup. Rows come straight from the list passed in, so getCount follows that
 * list's size.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiReport.KpiGroup;

import java.util.ArrayList;

public class CustomerVisitAdapter extends ArrayAdapter {
    private final Context context;
    private final ArrayList<KpiGroup> visits;

    public CustomerVisitAdapter(Context context, int textViewResourceId, ArrayList<KpiGroup> customers) {
        super(context, textViewResourceId, customers);
        this.context = context;
        this.visits = customers;
    }

    /**
     * Reads from the held list rather than ArrayAdapter's storage, so rows and count come from the
     * same list.
     */
    @Override
    public Object getItem(int position) {
        return getVisit(position);
    }

    @Override
    public int getCount() {
        return visits.size();
    }

    public KpiGroup getVisit(int position) {
        return visits.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KpiGroup item = getVisit(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.psds_customer_not_psds_dialog_adapter, null);
        }
        // No view holder is used, so all three views are looked up again on every bind, including
        // for recycled rows.
        TextView stt = (TextView) convertView.findViewById(R.id.tvSTT);
        TextView date = (TextView) convertView.findViewById(R.id.tvThoiGianGheTham);
        TextView status = (TextView) convertView.findViewById(R.id.tvTrangThai);

        stt.setText(String.valueOf(position + 1));
        date.setText(item.visitTime);
        status.setText(item.status);

        return convertView;
    }
}
