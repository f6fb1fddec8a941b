/*
 * Binds a list of CustomerVisit records to list rows showing a 1-based index, customer code, name,
 * address, route and photo count, with a blank-text resource where a field is empty. getView
 * inflates a row once, caches its text views in a ViewHolder and tags each clickable view with its
 * position on every bind, so onClick can map a tap back to the item and pass it to the
 * PageSelectListener. Which views take clicks depends on AppConfig.isMockEnabled(): the picture
 * strip when off, the individual text views when on. Drawing the last row while fewer items are
 * held than totalCount asks the listener for the next page.
 */
package com.jalrolix.function.sale.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerVisit;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Mo ta: Adapter quan ly image row de hien thi
 */
public class ImageRowAdapter extends BaseAdapter  implements View.OnClickListener {
    /**
     * The list passed to the constructor is kept as is, not copied, so the caller's later changes
     * show once the list view redraws.
     */
    public ArrayList<CustomerVisit> items;
    public PageSelectListener callback;
    protected Context context;
    /**
     * Compared with getCount() in getView. At its default of 0 the next-page request is never
     * made.
     */
    int  totalCount;

    public ImageRowAdapter(Context context, ArrayList<CustomerVisit> items,
                           PageSelectListener callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CustomerVisit getImage(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerVisit image = getImage(position);
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater vi = null;
            // The context must be a GlobalBaseActivity, otherwise this cast throws
            // ClassCastException.
            vi = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the layout params of the XML root are not
            // applied.
            convertView = vi.inflate(R.layout.img_layout_image_row, null);

            if(AppConfig.isMockEnabled()) {
                LinearLayout row = (LinearLayout) convertView
                        .findViewById(R.id.row);
                row.setOnClickListener(this);
                // This tag is set only when the row is first inflated, not on later reuse.
                // R.id.row is not among the ids onClick handles.
                row.setTag(position);
            }
            holder = new ViewHolder();
            holder.sttView = (TextView) convertView
                    .findViewById(R.id.tvSTT);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.tvCustomerCode);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tvCustomerName);
            holder.addressView = (TextView) convertView
                    .findViewById(R.id.tvAddress);
            holder.routeView = (TextView) convertView
                    .findViewById(R.id.tvRoute);
            holder.photoCountView = (TextView) convertView
                    .findViewById(R.id.tvNumberPhoto);
            // pictureLayout is looked up only when the mock flag is off and stays null otherwise;
            // the guard before its setTag below relies on this.
            if (!AppConfig.isMockEnabled()) {
                holder.pictureLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_list_picture);
                holder.pictureLayout.setOnClickListener(this);
            }else {
                holder.sttView.setOnClickListener(this);
                holder.codeView.setOnClickListener(this);
                holder.nameView.setOnClickListener(this);
                holder.addressView.setOnClickListener(this);
                holder.routeView.setOnClickListener(this);
                holder.photoCountView.setOnClickListener(this);
            }
            holder.rowView = convertView;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(!AppConfig.isMockEnabled()){
            // Position 0 shows "1", in either mode.
            holder.sttView.setText("" + (position + 1));
        }else {
            holder.sttView.setText("" + (position + 1));
        }
        // Tags are refreshed on every bind because a recycled row now stands for a different
        // position, and onClick reads the position from the tag.
        holder.sttView.setTag(position);
        if (!StringUtils.isNullOrEmpty(image.customerCode)) {
            if (AppConfig.isMockEnabled()) {
                holder.codeView.setText(image.customerCode);
            } else {
                holder.codeView.setText(image.customerCode);
            }
        } else {
            if(!AppConfig.isMockEnabled()){
                holder.codeView.setText(R.string.TEXT_BLANK_N_A);
            }
            if (AppConfig.isMockEnabled()) {
                holder.codeView.setText(R.string.TEXT_BLANK_N_A);
            }
        }
        holder.codeView.setTag(position);
        if (!StringUtils.isNullOrEmpty(image.customerName)) {
            if (AppConfig.isMockEnabled()) {
                holder.nameView.setText(image.customerName);
            } else {
                holder.nameView.setText(image.customerName);
            }
        } else {
            if(!AppConfig.isMockEnabled()){
                holder.nameView.setText(R.string.TEXT_BLANK_N_A);
            }else{
                holder.nameView.setText(R.string.TEXT_BLANK_N_A);
            }
        }
        holder.nameView.setTag(position);
        if (!StringUtils.isNullOrEmpty(image.address)) {
            holder.addressView.setText(image.address);
        } else {
            if (!AppConfig.isMockEnabled()) {
                holder.addressView.setText(R.string.TEXT_BLANK_N_A);
            } else{
                holder.addressView.setText(R.string.TEXT_BLANK_N_A);
            }
        }
        holder.addressView.setTag(position);

        // With the mock flag on and no route name, the text is left unchanged from the row's
        // previous bind.
        if (!StringUtils.isNullOrEmpty(image.routeName)) {
            holder.routeView.setText(image.routeName);
        } else if(!AppConfig.isMockEnabled()){
            holder.routeView.setText(R.string.TEXT_BLANK_N_A);
        }
        holder.routeView.setTag(position);
        holder.photoCountView.setText(image.photoCount + "");
        holder.photoCountView.setTag(position);
        // The route column is shown only when getIsRouting() returns 1; any other value removes it
        // from the layout.
        if(GlobalInfo.getInstance().getIsRouting() ==1 ){
            holder.routeView.setVisibility(View.VISIBLE);
        }else{
            holder.routeView.setVisibility(View.GONE);
        }
        // Example: with 20 items and totalCount 45, drawing position 19 gives getCount() 20 == 19
        // + 1 and 20 < 45, so the next page is requested; with 45 of 45 held nothing happens.
        if(getCount() == position + 1 && getCount() < totalCount){
            callback.onItemSelected3(null, null);//Chuyen trang tiep theo
        }
        if(!AppConfig.isMockEnabled()) {
            holder.pictureLayout.setTag(position);
        }
        return convertView;
    }

    /**
     * khoi tao ViewHolder giu cac  thong tin khach hang trong khu vuc hien tai
     */
    public static class ViewHolder {
        TextView sttView;
        TextView codeView;
        TextView nameView;
        TextView addressView;
        TextView routeView;
        TextView photoCountView;
        LinearLayout pictureLayout;
        View rowView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_list_picture
                || v.getId() == R.id.tvCustomerCode
                || v.getId() == R.id.tvCustomerName
                || v.getId() == R.id.tvAddress
                || v.getId() == R.id.tvNumberPhoto
                || v.getId() == R.id.tvSTT
                || v.getId() == R.id.tvRoute) {
            if (callback != null) {
                // The tag was set to the row position in getView; a view without an Integer tag
                // would throw here.
                int position = (Integer) v.getTag();
                // Guards against a stale tag left from a longer list, so items.get never goes out
                // of range.
                if (position < items.size()) {
                    callback.onItemSelected2(136,
                            null, items.get(position));
                }
            }
        }
    }
}
