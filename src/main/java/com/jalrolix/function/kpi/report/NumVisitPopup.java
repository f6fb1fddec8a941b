/*
 * Popup view that lists the KpiGroup entries of a KpiReport, one VisitRowView per entry, with a
 * close button. The constructor inflates the popup layout, wires the close button and the
 * scroll-to-top control, and shows a no-result view instead of the list when the report has no
 * items. Closing is reported to the ItemClickListener set through setListener as action 191, with
 * null view and data.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.VisitRowView;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.KpiReport.KpiGroup;
import com.jalrolix.function.dto.view.VisitReport.VisitListener;
import com.jalrolix.function.util.DateUtils;

import java.util.List;

public class NumVisitPopup extends LinearLayout implements View.OnClickListener {
	  
	GlobalBaseActivity activity; // Đối tượng của activity
	LinearLayout contentView;
	TextView messageView;
	ListView listView;
	private DMSTableView table;
	
	private ItemClickListener listener;
	private KpiReport report;
	
	public NumVisitPopup(Context context, KpiReport kpiRpt, VisitListener vlsnr) {
		super(context);
		// The context must be a GlobalBaseActivity, or this cast throws.
		this.activity = (GlobalBaseActivity) context;
		this.report = kpiRpt;
		LayoutInflater inflater = this.activity.getLayoutInflater();
		this.contentView = (LinearLayout) new LinearLayout(activity);			
		// Load layout len view
		contentView = (LinearLayout) inflater.inflate(R.layout.layout_popup_num_visit, contentView);
		
		messageView = (TextView) contentView.findViewById(R.id.tvMessageCacLanGheTham);
		contentView.findViewById(R.id.bt_close).setOnClickListener(this);
		
		listView = (ListView) contentView.findViewById(R.id.lvMain);
		DateUtils.setupScrollTop(listView, contentView.findViewById(R.id.imgOnTop));
		
		// The message view starts hidden; nothing in this class shows it again.
		messageView.setVisibility(View.GONE);
		
		listView.setAdapter(new PopupItemAdapter(context, 0, kpiRpt.items));
		// With no items, the empty list is replaced by the no-result view.
		if(kpiRpt.items.size() == 0){
			listView.setVisibility(View.GONE);
			contentView.findViewById(R.id.noResult).setVisibility(View.VISIBLE);
		}
 	}

	/**
	 * method: onClick
	 * 
	 * @description: thuong ap dung xu ly su kien click cho cac button control
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_close: {
			// setListener must be called before the close button is tapped; with no listener this
			// call throws.
			listener.onItemClick(191, null, null);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * method: getListener
	 * 
	 * @description: tra ve listener
	 * @return ItemClickListener
	 */
	protected ItemClickListener getListener() {
		return listener;
	}
	
	/**
	 * method: setListener
	 * 
	 * @description: set listener
	 * @param listener
	 */
	protected void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Array adapter that renders each KpiGroup as a VisitRowView.
	 */
	class PopupItemAdapter extends ArrayAdapter<KpiGroup> {
		List<KpiGroup> items;
		Context context;
		public PopupItemAdapter(Context context, int textViewResourceId, List<KpiGroup> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			VisitRowView v;
	        if (convertView == null) {
	        	v = new VisitRowView(context);	        	
	        } else {
	        	// Only VisitRowView instances are returned by getView, so a recycled view can be
	        	// cast back.
	        	v = (VisitRowView) convertView;
	        }
	        // Rebinds every time, since a recycled row still shows its previous group.
	        v.bind(items.get(position), position);
	        return v;
	    }
		
	}
}
