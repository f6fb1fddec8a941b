/*
 * Shows shops in a table inside a dialog. The constructor inflates the layout and registers itself
 * as the table's listener; every time the dialog opens, showShops builds one ShopManageRow per
 * shop, numbered from 1, and hands them to the table. A selection whose position equals shopType
 * is forwarded to the host activity.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableRow;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopManageDialog extends AbstractAlertDialog implements PageSelectListener {

	public DMSTableView shopTable;
	ShopManageRow shopRow;
	ArrayList<ShopInfo> shops;
	public View dialogView;
	List<TableRow> rows = new ArrayList<TableRow>();
	private int shopType = -1;
	private GlobalBaseActivity hostActivity;

	private ShopManageDialog(Context context) {
		super(context, null,
				DateUtils.getString(R.string.TEXT_CHOOSE_SHOP_MANAGE),
				-3,
				-2);
		// The context must be a GlobalBaseActivity, or this cast throws.
		hostActivity = (GlobalBaseActivity) context;
	}

	public ShopManageDialog(Context context, ArrayList<ShopInfo> shops,
			int shopType) {
		this(context);
		this.shops = shops;
		this.shopType = shopType;
		dialogView = inflateContent(
				R.layout.layout_dialog_shop_managed_view);
		shopTable = (DMSTableView) dialogView.findViewById(R.id.tbShop);
		shopTable.setListener(this);
	}

	public void showShops(ArrayList<ShopInfo> shops) {
		// The rows are cleared on each call so reopening does not duplicate them; for a null or
		// empty list setRows is not called.
		rows.clear();
		int count = 1;
		if (shops != null && shops.size() > 0) {
			int size = shops.size();
			for (int i = 0; i < size; i++) {
				shopRow = new ShopManageRow(hostActivity, shopType);
				shopRow.bind(count, shops.get(i));
				count++;
				rows.add(shopRow);
			}
			shopTable.setRows(rows);
		}
	}

	@Override
	public void onItemSelected3(View v, Object data) {

	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		showShops(shops);
		setContentWidth(255);
	}

	@Override
	public void onItemSelected2(int position,View v, Object data) {
		// Only a position equal to shopType is forwarded, with shopType as the action and null
		// data.
		if (position == shopType) {
			hostActivity.onItemClick(shopType,shopTable,null);
		}
	}
}
