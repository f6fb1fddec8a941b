/*
 * Dialog content that lists the configured servers. The constructor inflates the dialog layout,
 * registers itself with the table and takes the list from ServerConfig.getServerList. loadShops
 * must then be called to build one NppManageRow per entry. Row clicks go directly to the listener;
 * table selections reach onItemSelected2 and are forwarded only when their action equals this
 * view's position.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach NPP quan ly
 */
public class ShopManagedDialogView extends ScrollView implements PageSelectListener {
	private List<TableRow> rows = new ArrayList<TableRow>();
	private ItemClickListener listener;
	public View rootView;
	private DMSTableView tableView;
	private int position;
	private GlobalBaseActivity activity;
	private NppManageRow currentRow;
	/**
	 * Fetched once at construction; loadShops reads this field rather than ServerConfig.
	 */
	private ArrayList<ServerInfo> shops;
	
	private ShopManagedDialogView(Context context) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
	}

	public ShopManagedDialogView(Context context, int position, ItemClickListener listener) {
		this(context);
		this.position = position;
		this.listener = listener;
		this.rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_dialog_shop_managed_view, new LinearLayout(context));
		this.tableView = (DMSTableView) this.rootView.findViewById(R.id.tbShop);
		this.tableView.setListener(this);
		shops = ServerConfig.getServerList();
	}

	public void loadShops() {
		this.rows.clear();
		int index = 1;
		// The rows are cleared first, but a null or empty server list leaves the table's earlier
		// rows in place.
		if (this.shops != null && this.shops.size() > 0) {
			int size = this.shops.size();
			for (int i = 0; i < size; i++) {
				// All rows share this view's position and listener, so clicks cannot be told apart
				// by position; each reports its own ServerInfo.
				currentRow = new NppManageRow(this.activity, this.position, this.listener);
				currentRow.bind(index, this.shops.get(i));
				index++;
				this.rows.add(currentRow);
			}
			this.tableView.setRows(this.rows);
		}
		
	}

	@Override
	public void onItemSelected3(View v, Object object) {

	}

	@Override
	public void onItemSelected2(int action, View v, Object object) {
		if (this.listener != null) {
			if (action == this.position) {
				// Forwards with the table as the view and no item.
				this.listener.onItemClick(this.position, this.tableView, null);
			}
		}
	}

}
