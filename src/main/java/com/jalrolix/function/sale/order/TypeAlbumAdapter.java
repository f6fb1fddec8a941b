/*
 * Renders a list of AlbumInfo entries as rows showing each album's name, recycling row views
 * through a view holder kept in the tag. The items field is public and shares its ArrayList with
 * TypeAlbumPopup, which swaps or clears it and then calls notifyDataSetChanged.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;

import java.util.ArrayList;

public class TypeAlbumAdapter extends BaseAdapter {
    /**
     * Public so the popup can replace it directly; getCount and getView read it on every call.
     */
    public ArrayList<AlbumInfo> items;
    private Context context;
    /**
     * Set by TypeAlbumPopup.setSelectedItem.
     */
    public AlbumInfo selected;

    public TypeAlbumAdapter(Context context, TypeAlbumPopup filterPopup, ArrayList<AlbumInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        AlbumInfo data = (AlbumInfo) getItem(position);
        TypeAlbumViewHolder holder;
        // A new row is inflated only when no recycled one is given; otherwise its holder is read
        // back from the tag.
        if (row == null) {
            LayoutInflater mInflater = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = mInflater.inflate(R.layout.layout_list_type_album_item, null);
            holder = new TypeAlbumViewHolder();
            holder.rowView = row;
            holder.labelView = (TextView) row.findViewById(R.id.tvContent);
            row.setTag(holder);
        } else {
            holder = (TypeAlbumViewHolder) row.getTag();
        }
        holder.labelView.setText(data.getAlbumName());

        return row;
    }

    /**
     * In mock mode only the label takes the color; otherwise the whole row does.
     */
    public void setRowBackground(TypeAlbumViewHolder holder, int color) {
        if (AppConfig.isMockEnabled()) {
            holder.labelView.setBackgroundColor(color);
        } else {
            holder.rowView.setBackgroundColor(color);
        }
    }

    public static class TypeAlbumViewHolder {
        View rowView;
        TextView labelView;
    }

}
