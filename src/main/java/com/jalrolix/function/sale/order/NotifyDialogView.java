/*
 * Builds a scrollable view with two tabs: one lists orders and one lists problems from a
 * NotifyData, and each list is filled by its own ArrayAdapter. The constructor inflates the
 * layout, links each ListView to a tab spec and installs a listener that recolors the tab
 * indicators on every tab change. The context passed in must be a GlobalBaseActivity, because it
 * is cast. setData must be called before anything is shown; it clears the tabs and adapters, adds
 * back only the tabs whose list has items, then calls fillLists to attach adapters whose holders
 * reuse row views through view tags.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.NotifyData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class NotifyDialogView extends ScrollView {

	/**
	 * Inflated layout holding the tab host and both lists; it is public and is not attached to
	 * this ScrollView here.
	 */
	public View rootView;
	private GlobalBaseActivity activity;
	private NotifyData data;
	private TabHost.TabSpec orderTab, problemTab;
	private TabHost tabHost;
	private ListView orderList, problemList;

	public NotifyDialogView(Context context) {
		super(context);
		// A context that is not a GlobalBaseActivity fails here with a ClassCastException.
		this.activity = (GlobalBaseActivity) context;
		initViews();
	}
	
	private void initViews() {
		LayoutInflater vi = activity.getLayoutInflater();
		rootView = vi.inflate(R.layout.custom_dialog_layout, null);
		orderList = (ListView) rootView.findViewById(R.id.lvNotifyOrders);
		problemList = (ListView) rootView.findViewById(R.id.lvNotifyProblems);
		// In mock mode each list gets a header row; ListView still passes adapter positions from 0
		// to getView, so row numbering is unaffected.
		if (AppConfig.isMockEnabled()) {
			View headerView = vi.inflate(R.layout.od_layout_no_success_order_list, null);
			orderList.addHeaderView(headerView);
			View headerViewProblem = vi.inflate(R.layout.notify_layout_problem_header, null);
			problemList.addHeaderView(headerViewProblem);
		}
		tabHost = (TabHost) rootView.findViewById(R.id.thNotify);
		// A TabHost obtained through findViewById needs setup() before tabs can be added.
		tabHost.setup();
		// Both tab specs are created once and kept in fields, so setData can add them again after
		// clearAllTabs.
		orderTab = tabHost.newTabSpec("tab1");		
		orderTab.setContent(R.id.lvNotifyOrders);
		orderTab.setIndicator(StringUtils.getString(activity, R.string.TEXT_NOTIFY_ORDER));
		
		problemTab = tabHost.newTabSpec("tab2");		
		problemTab.setContent(R.id.lvNotifyProblems);
		problemTab.setIndicator(StringUtils.getString(activity,R.string.TEXT_NOTIFY_PROBLEM));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {
				// First every indicator is reset to a white background with a black title, then
				// only the selected one gets the button background and a white title.
				int currentTab = tabHost.getCurrentTab();
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.WHITE));
					((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
				}
				tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
						.setBackgroundColor(getResources().getColor(R.color.COLOR_BG_BUTTON)); // selected	
				((TextView) tabHost.getTabWidget().getChildAt(currentTab).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
			}
		});
	}
	
	/**
	 * Uses the data stored by setData. An adapter is attached only to a list that has items; an
	 * empty list keeps the null adapter set in setData. Either way the list is scrolled back to
	 * its first row.
	 */
	private void fillLists() {
		// list of unsuccessful orders
		if (data.orders.size() > 0) {
			OrderAdapter adt = new OrderAdapter(activity, data.orders);
			orderList.setAdapter(adt);
		}
		orderList.setSelection(0);
		// list of problems
		if (data.problems.size() > 0) {
			ProblemAdapter adt = new ProblemAdapter(activity, data.problems);
			problemList.setAdapter(adt);
		}
		problemList.setSelection(0);
	}
	
	/**
	 * e and both of its lists must be non-null. Adapters are cleared first so an empty list does
	 * not keep rows from earlier data. Tabs are added only for non-empty lists: with no orders and
	 * three problems, only the problem tab exists and it sits at index 0.
	 */
	public void setData(NotifyData e) {
		this.data = e;
		orderList.setAdapter(null);
		problemList.setAdapter(null);
		tabHost.clearAllTabs();
		// The order tab is added only when there are orders, and its title at index 0 is set
		// white.
		if(e.orders.size() > 0){
			tabHost.addTab(orderTab);
			((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.WHITE));
		}
		// The problem tab is added only when there are problems; the title recolored is again the
		// one at index 0.
		if(e.problems.size() > 0){
			tabHost.addTab(problemTab);
			((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setTextColor(getResources().getColor(R.color.WHITE));
		}
		fillLists();
	}

	/**
	 * Keeps its own reference to the list passed to super so that getView can read items by
	 * position.
	 */
	private class OrderAdapter extends ArrayAdapter<NotifyData.NotifyOrder> {

		private ArrayList<NotifyData.NotifyOrder> items;
		private Context context;

		public OrderAdapter(Context context, ArrayList<NotifyData.NotifyOrder> items) {
			super(context, R.layout.od_layout_no_success_order_list_row, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder and row are built only when there is no recycled view; otherwise the
			// holder stored as the view's tag is reused. The index shown is position + 1, so the
			// first row reads 1.
			OrderHolder holder;
			
			if (convertView == null) {
				holder = new OrderHolder();
				convertView = holder.createView(context);
				convertView.setTag(holder);
			}
			else {
				holder = (OrderHolder) convertView.getTag();			
			}	
			
			holder.bind(position + 1, items.get(position));	
			
			return convertView;
		}
		
		/**
		 * Caches the TextViews of one row so that bind does not look them up again.
		 */
		class OrderHolder {
			public TextView indexView;
			public TextView orderNumView;
			public TextView customerCodeView;
			public TextView nameView;
			public TextView totalView;
			public TextView descriptionView;
			
			View createView(Context context) {
				LayoutInflater vi = (LayoutInflater)LayoutInflater.from(OrderAdapter.this.context);
				View rowView = vi.inflate(R.layout.od_layout_no_success_order_list_row, null);
				this.indexView = (TextView) rowView.findViewById(R.id.tvSTT);
				this.orderNumView = (TextView) rowView.findViewById(R.id.tvOrderNum);
				this.customerCodeView = (TextView) rowView.findViewById(R.id.tvCusCode);
				this.nameView = (TextView) rowView.findViewById(R.id.tvTenKH);
				this.totalView = (TextView) rowView.findViewById(R.id.tvTotal);
				this.descriptionView = (TextView) rowView.findViewById(R.id.tvDescription);
				return rowView;
			}
			
			/**
			 * A blank customer code is replaced by the N/A text.
			 */
			void bind(int orderNum, NotifyData.NotifyOrder data) {
				this.indexView.setText(orderNum + "");
				this.orderNumView.setText(data.order.orderNumber);
				
				if (!StringUtils.isNullOrEmpty(data.customer.getCustomerCode())) {
					this.customerCodeView.setText(data.customer.getCustomerCode());
				} else {
					this.customerCodeView.setText(R.string.TEXT_BLANK_N_A);
				}
				
				this.nameView.setText(data.customer.customerName);
				this.totalView.setText(DateUtils.formatNumber(data.order.total, "f"));
				
				int descriptionColor;
				// Sync state 3 or 4 is tested first and wins over approved: the row turns red and
				// shows the description, or N/A when it is empty. Approved 2 turns the row orange
				// and shows the reject label followed by a space and the description, or by
				// nothing. Any other order is black with its raw description.
				if (String.valueOf(data.order.synState).equals("4") || String.valueOf(data.order.synState).equals("3")) {
					descriptionColor = BitmapUtil.getColor2(R.color.RED);
					applyTextColor(this, descriptionColor);
					if (!StringUtils.isNullOrEmpty(data.order.description)) {
						this.descriptionView.setText(data.order.description);
					} else {
						this.descriptionView.setText(R.string.TEXT_NA);
					}
				} else if (data.order.approved == 2) {
					descriptionColor = BitmapUtil.getColor2(R.color.OGRANGE);
					applyTextColor(this, descriptionColor);
					this.descriptionView.setText(DateUtils.getString(R.string.TEXT_REJECT) + " " + 
							(StringUtils.isNullOrEmpty(data.order.description) ? "" : data.order.description));
				} else {
					descriptionColor = BitmapUtil.getColor2(R.color.BLACK);
					applyTextColor(this, descriptionColor);
					this.descriptionView.setText(data.order.description);
				}
				
			}

			/**
			 * The index column is recolored only in mock mode; every other column always gets the
			 * color.
			 */
			public void applyTextColor(OrderHolder holder, int color) {
				if (AppConfig.isMockEnabled()) {
					holder.indexView.setTextColor(color);
				}
				holder.orderNumView.setTextColor(color);
				holder.customerCodeView.setTextColor(color);
				holder.nameView.setTextColor(color);
				holder.totalView.setTextColor(color);
				holder.descriptionView.setTextColor(color);
			}
		}
		
	}
	
	/**
	 * Same recycling pattern as OrderAdapter, for problem rows.
	 */
	private class ProblemAdapter extends ArrayAdapter<NotifyData.NotifyProblem> {

		private ArrayList<NotifyData.NotifyProblem> items;
		private Context context;

		public ProblemAdapter(Context context, ArrayList<NotifyData.NotifyProblem> items) {
			super(context, R.layout.notify_layout_problem_row, items);
			this.items = items;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProblemHolder holder;
			
			if (convertView == null) {
				holder = new ProblemHolder();
				convertView = holder.createView(context);
				convertView.setTag(holder);
			}
			else {
				holder = (ProblemHolder) convertView.getTag();
			}
			
			holder.bind(position + 1, items.get(position));
			
			return convertView;
		}
		
		class ProblemHolder {
			public TextView indexView;
			public TextView contentView;
			public TextView customerView;
			public TextView typeView;
			public TextView remindView;
			View createView(Context context) {
				LayoutInflater vi = (LayoutInflater)LayoutInflater.from(ProblemAdapter.this.context);
				View rowView = vi.inflate(R.layout.notify_layout_problem_row, null);
				this.indexView = (TextView) rowView.findViewById(R.id.tvSTT);
				this.contentView = (TextView) rowView.findViewById(R.id.tvContent);
				this.customerView = (TextView) rowView.findViewById(R.id.tvKH);
				this.typeView = (TextView) rowView.findViewById(R.id.tvType);
				this.remindView = (TextView) rowView.findViewById(R.id.tvRemindDate);
				return rowView;
			}
			void bind(int orderNum, NotifyData.NotifyProblem data) {
				this.indexView.setText(orderNum + "");
				this.contentView.setText(data.problem.content);
				// The customer column is built as "code - name". A missing part becomes the N/A
				// text, and when both parts are empty only N/A is shown. Every problem row is then
				// colored orange.
				if (!StringUtils.isNullOrEmpty(data.customer.customerCode) && !StringUtils.isNullOrEmpty(data.customer.customerName)) {
					this.customerView.setText(data.customer.customerCode + " - " + data.customer.customerName);
				} else if (!StringUtils.isNullOrEmpty(data.customer.customerCode) && StringUtils.isNullOrEmpty(data.customer.customerName)) {
					this.customerView.setText(data.customer.customerCode + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
				} else if (StringUtils.isNullOrEmpty(data.customer.customerCode) && !StringUtils.isNullOrEmpty(data.customer.customerName)) {
					this.customerView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + data.customer.customerName);
				} else { // code and name both empty
					this.customerView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
				}
				this.typeView.setText(data.problem.typeName);
				this.remindView.setText(data.problem.remindDate);
				applyTextColor(this, BitmapUtil.getColor2(R.color.OGRANGE));
			}
			public void applyTextColor(ProblemHolder holder, int color) {
				if (AppConfig.isMockEnabled()) {
					holder.indexView.setTextColor(color);
				}
				holder.contentView.setTextColor(color);
				holder.customerView.setTextColor(color);
				holder.typeView.setTextColor(color);
				holder.remindView.setTextColor(color);
			}
		}
		
	}
	
}
