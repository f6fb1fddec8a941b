/*
 * A table row showing one order: index, date, customer, order number, total, status text and a
 * delete icon. The two-argument constructor inflates the layout into the row and registers the row
 * as click handler; the one-argument constructor inflates nothing, so the view fields stay null.
 * bind fills the views from an OrderItem and picks the status text and style from approved and
 * synState. Clicks on the order number, customer or delete icon reach the listener with an action
 * code and the bound item, so setActionListener must be called before those views are clicked.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class OrderRow extends TableRow implements View.OnClickListener {

	/**
	 * Action codes passed as the first argument of onItemClick.
	 */
	public static final int ACTION_ORDER = 0;
	public static final int ACTION_CUSTOMER = 1;
	public static final int ACTION_DELETE = 2;
	
	protected ItemClickListener listener;
	public TextView customerView;
	private Context context;
	private TextView sttView, dayView, orderNumView, totalView, descriptionView, emptyView;
	private ImageView deleteIcon;
	private View rowView;
	private ViewGroup rowContainer;

	public OrderRow(Context context) {
		super(context);
	}
	
	public OrderRow(Context context_, View clickListener) {
		super(context_);
		context = context_;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowView = inflater.inflate(R.layout.mng_order_item, this);
		// The whole row uses a shared listener from DateUtils, while the inner container reports
		// to this row's onClick.
		rowView.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
		rowContainer = (ViewGroup) rowView.findViewById(R.id.row);
		rowContainer.setOnClickListener(this);
		sttView = (TextView) rowView.findViewById(R.id.tvSTT);
		dayView = (TextView) rowView.findViewById(R.id.tvDay);
		customerView = (TextView) rowView.findViewById(R.id.tvMKH);
		customerView.setOnClickListener(this);
		orderNumView = (TextView) rowView.findViewById(R.id.tvSDH);
		orderNumView.setOnClickListener(this);
		totalView = (TextView) rowView.findViewById(R.id.tvTT);
		descriptionView = (TextView) rowView.findViewById(R.id.tvDescript);
		deleteIcon = (ImageView) rowView.findViewById(R.id.ivDelete);
		deleteIcon.setOnClickListener(this);
		emptyView = (TextView) rowView.findViewById(R.id.tvNull);
		// The placeholder stays hidden until showEmpty is called.
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * In mock mode each child cell gets a white background; otherwise the container gets the row
	 * drawable. The customer and order number text use the link color, and the other columns are
	 * black.
	 */
	public void applyDefaultStyle() {
		if (AppConfig.isMockEnabled()) {
			for (int i = 0; i < rowContainer.getChildCount(); i++) {
				BitmapUtil.setBackgroundColor(rowContainer.getChildAt(i), BitmapUtil.getColor2(R.color.WHITE));
			}
		} else {
			BitmapUtil.setBackgroundResource(rowContainer, R.drawable.customer_list_row);
		}
		sttView.setTextColor(getResources().getColor(R.color.BLACK));
		customerView.setTextColor(getResources().getColor(R.color.COLOR_LINK));
		orderNumView.setTextColor(getResources().getColor(R.color.COLOR_LINK));
		dayView.setTextColor(getResources().getColor(R.color.BLACK));
		totalView.setTextColor(getResources().getColor(R.color.BLACK));
		descriptionView.setTextColor(getResources().getColor(R.color.BLACK));
	}
	
	public void setActionListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	public void bind(int num, OrderItem e) {
		sttView.setText(num + "");	
		// Reformats the stored date from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy".
		dayView.setText(DateUtils.convertDateFormat(e.getOrderDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
		
		// With no customer the cell is blank. With a code it reads "code - name"; otherwise it
		// shows only the trimmed name.
		if (e.customer != null) {
			if (!StringUtils.isNullOrEmpty(e.customer.customerCode)) {
				customerView.setText(e.customer.customerCode + " - " + e.customer.customerName.trim());
			} else {
				customerView.setText(e.customer.customerName.trim());
			}
		} else {
			customerView.setText("");
		}
		customerView.setTag(e);
		
		orderNumView.setText(e.getOrderNumber());
		
		// Orders of type A or B get a red asterisk after the number when compareWithToday returns
		// 0 for their date.
		if (!StringUtils.isNullOrEmpty(e.saleOrder.orderType) && ("B".equals(e.saleOrder.orderType) || "A".equals(e.saleOrder.orderType))) {
			if (DateUtils.compareWithToday(e.saleOrder.orderDate, "yyyy-MM-dd") == 0) {
				SpannableBuilder builder = new SpannableBuilder();
				builder.append("*", DateUtils.getColor(R.color.RED), 1);
				orderNumView.append(builder.build());
			}
		}
		
		orderNumView.setTag(e);
		deleteIcon.setTag(e);

		
		// A zero or negative total is shown as "0".
		if (e.getTotal() > 0) {
			totalView.setText(DateUtils.formatNumber(e.getTotal(), "f"));
		} else {
			totalView.setText("0");
		}
		
		// The delete icon starts visible only for approved 2; sync states 3 and 4 below also make
		// it visible.
		if (e.saleOrder.approved != 2) {
			deleteIcon.setVisibility(View.INVISIBLE);
		} else {
			deleteIcon.setVisibility(View.VISIBLE);
		}
		
		
		String orderWrongType = String.valueOf(e.saleOrder.synState);
		// logic hien thi trang thai don hang
		if (e.saleOrder.approved == 0 || (e.saleOrder.approved == 1 && !orderWrongType.equals("2"))) {
			if (orderWrongType.equals("0")) {
				descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
			} else if (orderWrongType.equals("1")) {
				descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
			} else if (orderWrongType.equals("2")) {
				descriptionView.setText(DateUtils.getString(R.string.TEXT_WAITING_PROCESS));			
			} else if (orderWrongType.equals("3")) {
				descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_WRONG));
				deleteIcon.setVisibility(View.VISIBLE);
				applyRedStyle();
			} else if (orderWrongType.equals("4")) {
				descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_WRONG));
				deleteIcon.setVisibility(View.VISIBLE);
				applyRedStyle();
			}
		} else if (e.saleOrder.approved == 1) {
			descriptionView.setText(DateUtils.getString(R.string.TEXT_SUCCESS));
		} else if (e.saleOrder.approved == 2){
			descriptionView.setText(e.getDescription());
			applyOrangeStyle();
		} else if (e.saleOrder.approved == 3) {
			descriptionView.setText(DateUtils.getString(R.string.TEXT_CANCEL));
			setTextColors(getResources().getColor(R.color.RED));
		}
		
	}
	
	/**
	 * Hides the data columns and shows the placeholder; the delete icon's visibility is not
	 * changed here.
	 */
	public void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		sttView.setVisibility(View.GONE);
		orderNumView.setVisibility(View.GONE);
		customerView.setVisibility(View.GONE);
		totalView.setVisibility(View.GONE);
		descriptionView.setVisibility(View.GONE);
		dayView.setVisibility(View.GONE);
	}

	public View getRowView() {
		return rowView;
	}
	
	@Override
	public void onClick(View view) {
		if (view == orderNumView) listener.onItemClick(ACTION_ORDER, this, view.getTag());
		if (view == customerView) listener.onItemClick(ACTION_CUSTOMER, this, view.getTag());
		if (view == deleteIcon) listener.onItemClick(ACTION_DELETE, this, view.getTag());
		if (view == rowContainer && context != null) {
			AppUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}

	/**
	 * In mock mode each child cell is painted; otherwise the container's own background is set.
	 */
	public void applyOrangeStyle() {
		if (AppConfig.isMockEnabled()) {
			for (int i = 0; i < rowContainer.getChildCount(); i++) {
				BitmapUtil.setBackgroundColor(rowContainer.getChildAt(i), BitmapUtil.getColor2(R.color.OGRANGE));
			}
		} else {
			rowContainer.setBackgroundColor(DateUtils.getColor(R.color.OGRANGE));
		}
	}

	/**
	 * Applied in every mode: the order number and customer text turn light black, and every child
	 * cell gets a red background.
	 */
	private void applyRedStyle() {
		orderNumView.setTextColor(getResources().getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
		customerView.setTextColor(getResources().getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
		for (int i = 0; i < rowContainer.getChildCount(); i++) {
			BitmapUtil.setBackgroundColor(rowContainer.getChildAt(i), BitmapUtil.getColor2(R.color.RED));
		}
	}
	
	private void setTextColors(int color) {
		sttView.setTextColor(color);
		orderNumView.setTextColor(color);
		customerView.setTextColor(color);
		totalView.setTextColor(color);
		descriptionView.setTextColor(color);
		dayView.setTextColor(color);
	}
	
}
