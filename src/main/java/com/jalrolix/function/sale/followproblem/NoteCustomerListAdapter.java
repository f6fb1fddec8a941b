/*
 * Feeds a popup list of CustomerDto rows, each showing a 1-based ordinal, the customer name, and
 * the address or a placeholder when the address is null. The row whose customerId equals the
 * selected customer's gets the selection color, and every other row is painted white so recycled
 * rows lose an old highlight. Rendering the last row asks loadMoreListener for more data, and the
 * extra customers are added with addCustomers.
 */
package com.jalrolix.function.sale.followproblem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class NoteCustomerListAdapter extends BaseAdapter {
    /**
     * Holds a row's views and is stored as the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    public static class ViewHolder {

        View rowView;
        TextView sttView;
        TextView nameView;
        TextView addressView;
    }

    private ArrayList<CustomerDto> customers;
    /**
     * When null, reaching the last row requests nothing.
     */
    private CustomerListPopup loadMoreListener;
    private CustomerDto selectedCustomer;

    public CustomerDto getSelectedCustomer() {

        return selectedCustomer;
    }

    public void setSelectedCustomer(CustomerDto selectedCustomer) {

        this.selectedCustomer = selectedCustomer;
    }

    private Context context;

    public NoteCustomerListAdapter(Context context) {

        this.context = context;
        customers = new ArrayList<CustomerDto>();
    }

    @Override
    public int getCount() {

        return customers.size();
    }

    @Override
    public Object getItem(int arg0) {

        return getCustomer(arg0);
    }

    public CustomerDto getCustomer(int i) {

        return customers.get(i);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Appends and refreshes the list; a null list throws from ArrayList.addAll.
     */
    public void addCustomers(ArrayList<CustomerDto> data) {

        customers.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list view; the list only updates on a later notifyDataSetChanged, such
     * as the one addCustomers triggers.
     */
    public void clearCustomers() {

        customers.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = null;
        ViewHolder holder = null;
        final CustomerDto em = getCustomer(position);
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.fo_layout_popup_customer_list_row, null);
            bindViews(row, holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        bindRow(position, holder, em);

        // reaching the last row asks the listener for more data
        if (position >= customers.size() - 1) {
            if (loadMoreListener != null) {
                loadMoreListener.onItemSelected3(null, null);
            }
        }
        return row;
    }

    private void bindRow(int position, ViewHolder holder, CustomerDto em) {

        holder.sttView.setText((position + 1) + "");
        holder.nameView.setText(em.customerName);
        holder.addressView.setText(em.address);

        // Runs after the plain setText so the placeholder replaces the null address.
        if (em.address == null) {
            holder.addressView.setText(DateUtils
                    .getString(R.string.TEXT_BLANK_N_A));
        }

        // Rows match on customerId alone, so another object with the same id is highlighted too.
        if (selectedCustomer != null && selectedCustomer.customerId == em.customerId) {
            applyRowColor(BitmapUtil.getColor2(R.color.BG_ITEM_SELECT), holder);
        } else {
            applyRowColor(BitmapUtil.getColor2(R.color.WHITE), holder);
        }
    }

    private void applyRowColor(int color, ViewHolder holder) {

        // In mock mode each cell is colored separately; otherwise the whole row view is colored.
        if (AppConfig.isMockEnabled()) {
            holder.sttView.setBackgroundColor(color);
            holder.nameView.setBackgroundColor(color);
            holder.addressView.setBackgroundColor(color);
        } else {
            holder.rowView.setBackgroundColor(color);
        }

    }

    private void bindViews(View row, ViewHolder holder) {

        holder.rowView = row;
        holder.sttView = (TextView) row.findViewById(R.id.tvSTT);
        holder.nameView = (TextView) row.findViewById(R.id.tvCustomerName);
        holder.addressView = (TextView) row.findViewById(R.id.tvAddress);
        row.setTag(holder);
    }

    /**
     * @return the customers
     */
    public ArrayList<CustomerDto> getCustomers() {

        return customers;
    }

    /**
     * @param customers the customers to set
     */
    public void setCustomers(ArrayList<CustomerDto> customers) {

        // Swaps the backing list without notifying the list view.
        this.customers = customers;
    }

    public CustomerListPopup getLoadMoreListener() {

        return loadMoreListener;
    }

    public void setLoadMoreListener(CustomerListPopup loadMoreListener) {

        this.loadMoreListener = loadMoreListener;
    }
}
