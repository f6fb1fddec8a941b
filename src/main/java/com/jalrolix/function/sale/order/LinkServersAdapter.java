/*
 * Backs a ListView of ShopInfo rows, each showing the shop name and highlighted when its code
 * equals the shop code in the current user's profile from GlobalInfo. The list is held by
 * reference: setItems and replaceItems adopt the caller's ArrayList. Only setItems notifies the
 * view, so after replaceItems or clear the caller must call notifyDataSetChanged itself.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class LinkServersAdapter extends BaseAdapter {
	private ArrayList<ShopInfo> items = new ArrayList<ShopInfo>();
	private Context context;

	public LinkServersAdapter(Context context) {
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopInfo data = (ShopInfo) getItem(position);
		LinkServersViewHolder holder;
		// A row is inflated only when no recycled view is offered, and the holder stored as the
		// tag saves repeated findViewById calls.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater)
					((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.layout_link_servers_item, null);
			holder = new LinkServersViewHolder();
			holder.rowView = convertView;
			holder.labelView = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (LinkServersViewHolder) convertView.getTag();
		}
		holder.labelView.setText(data.name);
		// The match calls equals on data.code, so each item needs a non-null code. The white
		// branch is needed because a recycled row would otherwise keep the previous row's
		// highlight.
		if (data.code.equals(GlobalInfo.getInstance().getProfile().getUserInfo().shopCode))
			setRowBackground(BitmapUtil.getColor2(R.color.BG_ITEM_SELECT), holder);
		else
			setRowBackground(BitmapUtil.getColor2(R.color.WHITE), holder);
		return convertView;

	}

	public void clear() {
		items.clear();
	}

	public void setItems(ArrayList<ShopInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * In mock mode only the label takes the color; otherwise the whole row does.
	 */
	private void setRowBackground(int color, LinkServersViewHolder holder) {
		if (AppConfig.isMockEnabled())
			holder.labelView.setBackgroundColor(color);
		else
			holder.rowView.setBackgroundColor(color);
	}

	public ArrayList<ShopInfo> getItems() {
		return items;
	}

	public void replaceItems(ArrayList<ShopInfo> items) {
		this.items = items;
	}

	public static class LinkServersViewHolder {
		View rowView;
		TextView labelView;
	}
}
