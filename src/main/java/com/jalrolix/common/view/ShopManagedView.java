/*
 * Scrollable list of shops. The constructor inflates the layout, clears the padding on the table's
 * header and content parts, and registers itself as the table listener. setShops builds one
 * ShopManageRow per shop. Rows report clicks to the activity directly, and table selections whose
 * action equals this view's position go to the activity's onItemClick.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.dms.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach NPP quan ly
 */
public class ShopManagedView extends ScrollView implements PageSelectListener {
	List<TableRow> rows = new ArrayList<TableRow>();
	public View rootView;
	public DMSTableView tableView;
	/**
	 * Stays -1 unless set by the constructor, and every row built by setShops gets this same
	 * value.
	 */
	private int position = -1;
	private GlobalBaseActivity activity;
	ShopManageRow currentRow;
	
	private ShopManagedView(Context context) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
	}

	public ShopManagedView(Context context, ArrayList<ShopInfo> shops, int position) {
		this(context);
		this.position = position;
		// Inflated without a parent, so rootView is the layout's own root view.
		this.rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_shop_managed_view, null);
		this.tableView = (DMSTableView) this.rootView.findViewById(R.id.tbShop);
		this.tableView.findViewById(R.id.rowNoContentComplexHeader).setPadding(0, 0, 0, 0);
		this.tableView.findViewById(R.id.rowNoContentSimpleHeader).setPadding(0, 0, 0, 0);
		this.tableView.findViewById(R.id.tbContent).setPadding(0, 0, 0, 0);
		this.tableView.setListener(this);
	}

	public void setShops(ArrayList<ShopInfo> shops) {
		this.rows.clear();
		int index = 1;
		// The rows are cleared first, but a null or empty list leaves the table's earlier rows in
		// place.
		if (shops != null && shops.size() > 0) {
			int size = shops.size();
			for (int i = 0; i < size; i++) {
				// Each row uses the activity as its click listener, through the cast in
				// ShopManageRow.
				currentRow = new ShopManageRow(this.activity, this.position);
				currentRow.bind(index, shops.get(i));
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
		// Only selections matching this view's position reach the activity, with the table as the
		// view and no item.
		if (action == this.position) {
			this.activity.onItemClick(this.position, this.tableView, null);
		}
	}

}
