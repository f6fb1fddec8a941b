/*
 * A popup that shows a title, an optional caption, two clickable text actions and a table of
 * AlbumDetail rows. The constructor inflates the layout into this view, wires clicks and puts a
 * ProgramRow in the table header. setItems or fillTable then builds one ProgramRow per item, and
 * each row reports its clicks back to this popup. Clicks from the two text views and from the rows
 * all reach the single OnActionListener as numbered actions.
 */
package com.jalrolix.function.sale.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.listener.OnActionListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumDetail;

import java.util.ArrayList;
import java.util.List;

public class ProgramPopup extends LinearLayout implements View.OnClickListener, PageSelectListener {
	public View view;
	private GlobalBaseActivity activity;
	protected OnActionListener listener;
	TextView titleView; 
	TextView captionView;
	TextView locationView;
	TextView cttbView;
	DMSTableView tableList;
	ArrayList<AlbumDetail> items;
	LinearLayout tableLayout;
	LinearLayout menuLayout;

	public ProgramPopup(Context context,OnActionListener listener) {
		super(context);
		// The context must be a GlobalBaseActivity, because a different context throws
		// ClassCastException here.
		activity = (GlobalBaseActivity) context;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns the root, so view is the
		// popup itself.
		view = (LinearLayout) inflater.inflate(R.layout.img_layout_popup_display_program, this);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		captionView = (TextView) view.findViewById(R.id.tvCaption);
		
		locationView = (TextView) view.findViewById(R.id.tvImageLocation);
		locationView.setOnClickListener(this);
		
		cttbView = (TextView) view.findViewById(R.id.tvImageCTTB);
		cttbView.setOnClickListener(this);

		tableList = (DMSTableView) view.findViewById(R.id.tbTableList);
		
		tableLayout = (LinearLayout) view.findViewById(R.id.llTableDP);
		menuLayout = (LinearLayout) view.findViewById(R.id.llMenuPopup);
		
		setupTable(view);
	}
	
	public void setTitle(CharSequence title) {
		this.titleView.setText(title);
	}

	public void setCaption(CharSequence caption) {
		this.captionView.setText(caption);
		// Every call makes the caption visible, and nothing in this class hides it again.
		this.captionView.setVisibility(View.VISIBLE);
	}
	
	public void setItems(ArrayList<AlbumDetail> items) {
		// Keeps the caller's list reference and does not copy it.
		this.items = items;
		fillTable(items);
	}
	
	private void setupTable(View view) {
		// The header gets a fresh ProgramRow with no item and no listener.
		tableList
				.getHeader()
				.setData(
						new ProgramRow(activity));
	}
	/**
	 * 
	 * fill table list
	 * 
	 * */
	public void fillTable(ArrayList<AlbumDetail> items) {
		// The table area is shown first and hidden again below, so a null or empty list collapses
		// it.
		tableLayout.setVisibility(View.VISIBLE);
		if (items != null && items.size() > 0) {
			List<TableRow> listRows = new ArrayList<TableRow>();
			// Rows keep list order, and each one sends its clicks to onItemSelected2 on this
			// popup.
			for (int i = 0; i < items.size(); i++) {
				ProgramRow row = new ProgramRow(activity);
				row.setListener(this);
				row.setItem(items.get(i));
				listRows.add(row);
			}
			tableList.setRows(listRows);
		} else {
			tableLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Action codes: 1 is the location text, 2 is the CTTB text, and both pass null data. Row
		// selection below uses 3.
		switch(v.getId()) {
		case R.id.tvImageLocation:
			if (listener != null) {
				listener.onAction(1, null);
			}
			break;
		case R.id.tvImageCTTB:
			if (listener != null) {
				listener.onAction(2, null);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemSelected3(View v, Object obj) {
	}

	@Override
	public void onItemSelected2(int position, View v, Object obj) {
		// obj is the AlbumDetail of the clicked row, and the position is not forwarded.
		if (listener != null) {
			listener.onAction(3, obj);
		}
	}
}
