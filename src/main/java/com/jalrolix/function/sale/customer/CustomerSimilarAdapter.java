/*
 * Adapter that fills one list row per similar customer with that customer's name, phone number and
 * address. getView inflates a row only when no recycled view is offered, and caches the row's
 * three text views in a SimilarViewHolder stored as the view's tag. Later calls reuse that holder
 * and only rebind the text for the item at the requested position.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;

import java.util.List;

public class CustomerSimilarAdapter extends ArrayAdapter<CustomerSimilarDTO> {

    public CustomerSimilarAdapter(Context context, int resource, List<CustomerSimilarDTO> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimilarViewHolder viewHolder;

        // A null convertView means the list has no recycled row, so the layout is inflated against
        // parent without attaching it; the list attaches the returned view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ct_layout_customer_similar_item, parent, false);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvCustomerName);
            TextView phoneView = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
            TextView addressView = (TextView) convertView.findViewById(R.id.tvCustomerAddress);
            viewHolder = new SimilarViewHolder(nameView, phoneView, addressView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SimilarViewHolder) convertView.getTag();
        }

        CustomerSimilarDTO item = getItem(position);

        // For a null item the row is returned without rebinding, so a recycled row keeps the
        // previous customer's text.
        if (item != null) {
            viewHolder.nameView.setText(item.customerName);
            viewHolder.phoneView.setText(item.phoneNumber);
            viewHolder.addressView.setText(item.address);
        }

        return convertView;
    }

    public class SimilarViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView addressView;

        public SimilarViewHolder(TextView nameView, TextView phoneView, TextView addressView) {
            this.nameView = nameView;
            this.phoneView = phoneView;
            this.addressView = addressView;
        }
    }

}
