/*
 * Table row that shows one album's name; clicking the row reports the bound album to the listener
 * along with the position given at construction. A click does nothing until bind has stored an
 * album, because onClick checks for it.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.common.control.FormRow;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;

/**
 * Row item trong danh sach album
 */
public class AlbumItemRow extends FormRow implements OnClickListener {
    private TextView nameLabel;
    private AlbumInfo album;
    private ItemClickListener listener;
    private int position;

    @Override
    public Object clone() {
        return this.copy();
    }

    private AlbumItemRow(Context context) {
        super(context, R.layout.layout_shop_manage_row);
    }

    public AlbumItemRow(Context context, int position, ItemClickListener listener) {
        this(context);
        this.position = position;
        this.listener = listener;
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position reported is the constructor's value, not the index passed to bind, so all
        // rows built with the same position report the same number.
        if (v == this && this.listener != null && this.album != null) {
            this.listener.onItemClick(this.position, null, this.album);
        }
    }

    @Override
    protected View[] createViews(Object... arg0) {
        this.nameLabel = (TextView) this.findContentView(R.id.tvNPP);
        /* no another view */
        return null;
    }

    @Override
	public void bind(int position, Object item) {
        // bind relies on nameLabel having been looked up in createViews.
        this.album = (AlbumInfo) item;
        this.nameLabel.setText(this.album.getAlbumName());
    }

    @Override
    public FormRow copy() {
        // The copy keeps the context, position and listener but not the bound album, so it must be
        // bound again before clicks do anything.
        return new AlbumItemRow(this.context, this.position, this.listener);
    }

}
