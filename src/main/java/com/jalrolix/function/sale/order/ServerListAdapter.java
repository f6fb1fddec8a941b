/*
 * Binds a list of servers to rows that show each name with a read-only checkbox reflecting the
 * selection. The list is supplied later through setServers, updateServers or assignServers. It
 * must be set before the adapter is attached, since getCount reads its size, and only setServers
 * also redraws the list.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ServerInfo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ServerListAdapter extends BaseAdapter {

	public ArrayList<ServerInfo> servers;
	private Context context;
	/**
	 * A position that is shown as checked in addition to items flagged selected; -1 matches no
	 * row.
	 */
	private int selectedPosition = -1;

	public ServerListAdapter(Context ctx) {
		context = ctx;
	}

	@Override
	public int getCount() {
		return servers.size();
	}

	@Override
	public Object getItem(int i) {
		return servers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServerInfo serverInfo = (ServerInfo) getItem(position);
		ServerRowHolder holder = null;

		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.layout_link_servers_item, null);
			holder = new ServerRowHolder();
			holder.rowView = convertView;
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_sever);
			convertView.setTag(holder);
		} else {
			holder = (ServerRowHolder) convertView.getTag();
		}
		
		holder.contentView.setText(serverInfo.getName());

		if (serverInfo.isSelected() || position == selectedPosition) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// The checkbox ignores taps, so a tap reaches the list's item click handler, which changes
		// the selection.
		holder.checkBox.setClickable(false);
		

		return convertView;
	}

	public void setServers(ArrayList<ServerInfo> servers) {
		this.servers = servers;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list without notifying, for use before the adapter is attached to its ListView.
	 */
	public void updateServers(ArrayList<ServerInfo> servers) {
		this.servers = servers;
	}
	/**
	 * Lấy server
	 */
	public ArrayList<ServerInfo> getServers() {
		return servers;
	}

	public void assignServers(ArrayList<ServerInfo> servers) {
		this.servers = servers;
	}

	public static class ServerRowHolder {
		View rowView;
		TextView contentView;
		CheckBox checkBox;
	}
}
