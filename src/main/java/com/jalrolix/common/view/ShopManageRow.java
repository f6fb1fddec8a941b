/*
 * Table row that shows a shop's name and highlights it when its shopId equals the user's
 * selectedShopId. A click reports the bound ShopInfo and the constructor's position to the
 * context, which serves as the listener.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.FormRow;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;

/**
 * Row item Thong tin chi tiet dieem ban
 */
public class ShopManageRow extends FormRow implements OnClickListener {
	private TextView nameLabel;
	/**
	 * Stays -1 unless the constructor sets it.
	 */
	private int position = -1;
	private ItemClickListener listener;
	ShopInfo shop;
	TableRow row;

	@Override
	public Object clone() {
		return this.copy();
	}

	private ShopManageRow(Context context) {
		super(context, R.layout.layout_shop_manage_row);
	}

	public ShopManageRow(Context context, int position) {
		this(context);
		this.position = position;
		// The context must implement ItemClickListener, or this cast throws.
		this.listener = (ItemClickListener) context;
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this && this.listener != null && this.shop != null) {
			this.listener.onItemClick(this.position, null, this.shop);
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
		this.shop = (ShopInfo) item;
		// shop.shopId must be non-null, because equals is called on it.
		this.nameLabel.setText(this.shop.shopName);

		// Highlight the shop currently selected by the user
		if (this.shop.shopId.equals(GlobalInfo
				.getInstance().getProfile()
				.getUserInfo().selectedShopId)) {
			// Only the matching case sets a color; other rows keep the layout's background.
			this.nameLabel.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_ITEM_SELECT));
		}

	}

	@Override
	public FormRow copy() {
		// The copy has the same context and position but no bound shop.
		return new ShopManageRow(this.context, this.position);
	}
}
