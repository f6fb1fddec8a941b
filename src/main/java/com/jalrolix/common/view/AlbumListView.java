/*
 * Scrollable album list. The constructor inflates the album layout, clears the padding on the
 * table's header and content parts, and registers itself as the table's listener. setAlbums then
 * builds one AlbumItemRow per album and hands the rows to the table. Clicks on a row go straight
 * from that row to the shared listener, while table selections arrive through onItemSelected2 and
 * are forwarded only when their action equals this view's position.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Danh sach album
 */
public class AlbumListView extends ScrollView implements PageSelectListener {
	private List<TableRow> rows = new ArrayList<TableRow>();
	private ItemClickListener listener;
	public View rootView;
	private DMSTableView tableView;
	private int position;
	private GlobalBaseActivity activity;
	private AlbumItemRow currentRow;
	
	private AlbumListView(Context context) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
	}

	public AlbumListView(Context context, int position, ItemClickListener listener) {
		this(context);
		this.position = position;
		this.listener = listener;
		// With a non-null root, the two-argument inflate attaches the layout to that new
		// LinearLayout and returns it, so rootView is the wrapper that holds the album layout.
		this.rootView = this.activity.getLayoutInflater().inflate(R.layout.layout_list_album, new LinearLayout(context));
		this.tableView = (DMSTableView) this.rootView.findViewById(R.id.tbShop);
		this.tableView.findViewById(R.id.rowNoContentComplexHeader).setPadding(0, 0, 0, 0);
		this.tableView.findViewById(R.id.rowNoContentSimpleHeader).setPadding(0, 0, 0, 0);
		this.tableView.findViewById(R.id.tbContent).setPadding(0, 0, 0, 0);
		this.tableView.setListener(this);
	}

	public void setAlbums(ArrayList<AlbumInfo> albums) {
		// The rows are cleared first, but the table is only given rows when albums is non-empty,
		// so a null or empty list leaves the table showing its earlier rows.
		this.rows.clear();
		int index = 1;
		if (albums != null && albums.size() > 0) {
			int size = albums.size();
			for (int i = 0; i < size; i++) {
				// Every row gets the same position and listener; the loop index only goes to bind,
				// starting at 1.
				currentRow = new AlbumItemRow(this.activity, this.position, this.listener);
				currentRow.bind(index, albums.get(i));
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
			// Only selections whose action matches this view's position are forwarded, with the
			// table as the view and no item.
			if (action == this.position) {
				this.listener.onItemClick(this.position, this.tableView, null);
			}
		}
	}

}
