/*
 * Table row that shows one server entry's name; clicking it reports the bound ServerInfo to the
 * listener with the position given at construction. A click does nothing until bind has stored an
 * entry.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalrolix.common.control.FormRow;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ServerInfo;

/**
 * Row item Thong tin chi tiet dieem ban
 */
public class NppManageRow extends FormRow implements OnClickListener {
    private TextView nameLabel;
    private ServerInfo npp;
    private ItemClickListener listener;
    private int position;

    @Override
    public Object clone() {
        return this.copy();
    }

    private NppManageRow(Context context) {
        super(context, R.layout.layout_shop_manage_row);
    }

    public NppManageRow(Context context, int position, ItemClickListener listener) {
        this(context);
        this.position = position;
        this.listener = listener;
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The reported position is the constructor's value, not the index given to bind.
        if (v == this && this.listener != null && this.npp != null) {
            this.listener.onItemClick(this.position, null, this.npp);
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
        // nameLabel must already be set by createViews, and item must be a ServerInfo or the cast
        // throws.
        this.npp = (ServerInfo) item;
        this.nameLabel.setText(this.npp.getName());
    }

    @Override
    public FormRow copy() {
        // The copy keeps the context, position and listener but not the bound entry.
        return new NppManageRow(this.context, this.position, this.listener);
    }

}
