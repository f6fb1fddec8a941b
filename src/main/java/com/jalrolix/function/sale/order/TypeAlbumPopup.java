/*
 * Builds a list panel of AlbumInfo choices whose inflated view is exposed as contentView. A tapped
 * album is reported to the ItemClickListener with actionId, and the popup itself is passed as the
 * view. The popup and its TypeAlbumAdapter share one ArrayList, the one passed in or given to
 * setItems, so a change made through either is seen by both.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class TypeAlbumPopup extends LinearLayout implements AdapterView.OnItemClickListener {
    public ArrayList<AlbumInfo> items = new ArrayList<>();
    public View contentView;
    public TypeAlbumAdapter adapter;
    protected ItemClickListener listener;
    private ListView listView;
    private GlobalBaseActivity activity;
    private int actionId;

    public TypeAlbumPopup(Context context, int actionId, ItemClickListener listener,
                          ArrayList<AlbumInfo> items) {
        super(context);
        this.activity = (GlobalBaseActivity) context;
        this.listener = listener;
        this.actionId = actionId;
        // Must be set before initViews, which hands this same list to the adapter.
        this.items = items;
        initViews();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(R.layout.pop_up_layout_list_type_album_view, null);
        adapter = new TypeAlbumAdapter(activity, this, items);
        listView = (ListView) contentView.findViewById(R.id.lvTypeAlbum);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    public void setItems(ArrayList<AlbumInfo> items) {
        this.items = items;
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads items rather than the adapter, which works because both point at the same list.
        if (position >= 0)
            listener.onItemClick(actionId, this, items.get(position));
    }

    public void setSelectedItem(AlbumInfo item) {
        adapter.selected = item;
    }

    public void clearItems() {
        if (adapter != null) {
            // Clears the shared list itself, so the caller's list and this.items become empty too.
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
    }
}
