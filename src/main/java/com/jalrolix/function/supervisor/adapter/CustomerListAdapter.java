/*
 * Feeds the customer search list in CustomerSearchPopup. It holds a list of customers that grows
 * page by page through addCustomers. getView numbers each row, shows "code - name" and the
 * address, and highlights the row whose customerId matches the customer passed at construction.
 * Binding the last row asks the popup's pager for the next page when more pages exist and none is
 * loading, so scrolling to the bottom drives paging. onClick forwards a customer to
 * listener.onItemSelected2 as ACTION_SELECT.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class CustomerListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Matches case 0 in CustomerSearchPopup.onItemSelected2.
     */
    public static final int ACTION_SELECT = 0;

    Context context;
    CustomerDto selectedCustomer;
    /**
     * The popup that owns this adapter; getView reads its pager.
     */
    CustomerSearchPopup listener;

    /**
     * Public because CustomerSearchPopup reads and clears this list directly.
     */
    public ArrayList<CustomerDto> customers;
    public int selectedIndex = 0;
    /** Number of customers the search found (all pages), as the picker's owner last learnt it. */
    public int total;

    public CustomerListAdapter(Context context, ArrayList<CustomerDto> customers, CustomerDto selectedCustomer, CustomerSearchPopup listener) {
        this.customers = customers;
        this.context = context;
        this.selectedCustomer = selectedCustomer;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int position) {
        return customers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; the popup picks customers by
        // position instead.
        return 0;
    }

    public void addCustomers(ArrayList<CustomerDto> customers) {
        // Appends to the same list the adapter was built with and refreshes the view. Duplicates
        // are not filtered, so loading one page twice lists its customers twice.
        this.customers.addAll(customers);
        notifyDataSetChanged();
    }

    public static class CustomerRowHolder {
        View rowView;
        TextView sttView, nameView, addressView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CustomerRowHolder holder;
        CustomerDto customerDto = (CustomerDto) getItem(position);
        if (v == null) {
            // The context is cast to GlobalBaseActivity, so the adapter must be created with such
            // an activity; the popup passes its own.
            LayoutInflater vi = (LayoutInflater) (((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            v = vi.inflate(R.layout.fo_layout_popup_customer_list_row, null);

            holder = new CustomerRowHolder();
            holder.rowView = v;
            holder.sttView = v.findViewById(R.id.tvSTT);
            holder.nameView = v.findViewById(R.id.tvCustomerName);
            holder.addressView = v.findViewById(R.id.tvAddress);

            v.setTag(holder);
        } else {
            holder = (CustomerRowHolder) v.getTag();
        }

        // Shows a 1-based row number: position 0 displays "1".
        holder.sttView.setText("" + (position + 1));
        // With both code and name present the row reads "C01 - Name". Otherwise it shows whichever
        // one is non-empty, and if both are empty the name text is left as it was.
        if (!StringUtils.isNullOrEmpty(customerDto.customerCode) && !StringUtils.isNullOrEmpty(customerDto.customerName)) {
            holder.nameView.setText(customerDto.customerCode + " - " + customerDto.customerName);
        } else {
            if (!StringUtils.isNullOrEmpty(customerDto.customerCode)) {
                holder.nameView.setText(customerDto.customerCode);
            }
            if (!StringUtils.isNullOrEmpty(customerDto.customerName)) {
                holder.nameView.setText(customerDto.customerName);
            }
        }

        if (StringUtils.isNullOrEmpty(customerDto.address)) {
            holder.addressView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            holder.addressView.setText(customerDto.address);
        }

        // selectedCustomer is fixed at construction, so the highlight marks that one customer
        // regardless of later taps.
        if (selectedCustomer != null && selectedCustomer.customerId == customerDto.customerId) {
            // In mock mode the three cells are colored one by one; otherwise the whole row gets a
            // drawable background.
            if (AppConfig.isMockEnabled()) {
                holder.sttView.setBackgroundColor(BitmapUtil.getColor2(R.color.LIGHT_GRAY_BG));
                holder.nameView.setBackgroundColor(BitmapUtil.getColor2(R.color.LIGHT_GRAY_BG));
                holder.addressView.setBackgroundColor(BitmapUtil.getColor2(R.color.LIGHT_GRAY_BG));
            } else {
                BitmapUtil.setBackgroundResource(holder.rowView, R.drawable.bt_header_bg);
            }
        } else {
            if (AppConfig.isMockEnabled()) {
                holder.sttView.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                holder.nameView.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                holder.addressView.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
            } else {
                BitmapUtil.setBackgroundResource(holder.rowView, R.drawable.customer_list_row);
            }
        }

        // read new data
        if ((listener.pager != null) && (listener.pager.hasMorePages()) && (!listener.pager.isLoading()) && (position + 1 == getCount())) {
            // Runs when the last row is bound (position + 1 == getCount(), such as position 19 of
            // 20), a pager exists, more pages remain and no load is running. The isLoading check
            // keeps repeated binds of the last row from requesting another page while one is
            // loading.
            listener.pager.loadNextPage();
        }
        return v;
    }


    @Override
    public void onClick(View v) {

        int position = (Integer) v.getTag();
        if (listener != null) {
            // With a listener, the customer at that position is reported as ACTION_SELECT; without
            // one, only the keyboard is hidden.
            listener.onItemSelected2(ACTION_SELECT, v, customers.get(position));
        } else {
            if (context != null) {
                ViewUtils.hideKeyboard((GlobalBaseActivity) context);
            }
        }
    }

}
