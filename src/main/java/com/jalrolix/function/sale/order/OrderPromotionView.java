/*
 * Builds a panel listing the promotions available for an order and reports the user's choices to
 * the ItemClickListener passed to the constructor. Tapping a row sends event 22 with a Bundle
 * holding the chosen promotion, and the close button sends event 23 with no data. The list object
 * is shared with PromotionAdapter, which draws the rows and highlights the selected promotion. The
 * update and clear methods change that list and then tell the adapter to redraw.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductPriceStock;

import java.util.ArrayList;

/**
 * The only constructor takes extra arguments, so the standard view constructors that lint expects
 * are absent; that warning is suppressed.
 */
@SuppressLint("ViewConstructor")
public class OrderPromotionView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, PageSelectListener, ItemClickListener {

	public interface OrderPromotionListener {
		int getSelectedIndex();

		boolean isEditable();

		boolean isSelectable();

		void onRefresh();

	}

	public OrderPromotionListener listener;
	public PromotionAdapter adapter;

	public View view;
	private GlobalBaseActivity activity;

	private Button closeButton;

	public ArrayList<ProductPriceStock> promotions = new ArrayList<ProductPriceStock>();
	public ProductPriceStock selectedPromotion  = new ProductPriceStock();
	ListView promotionList;
	protected ItemClickListener callback;

	public OrderPromotionView(Context context, ItemClickListener aListener,
			ProductPriceStock productPriceStock,
			ArrayList<ProductPriceStock> aProducts) {

		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.callback = aListener;
		selectedPromotion = productPriceStock;
		promotions = aProducts;
		LayoutInflater inflater = activity.getLayoutInflater();
		// The inflated layout is kept in the view field and is not added to this LinearLayout, so
		// the caller must place view itself.
		view = inflater.inflate(R.layout.layout_select_promotion_for_promotion_type_order, null);
		closeButton = (Button) view.findViewById(R.id.btClose);
		closeButton.setOnClickListener(this);

		promotionList = (ListView) view.findViewById(R.id.listPromotionOrder);
		promotionList.setOnItemClickListener(this);
		// The adapter receives the same list object as promotions, so in-place changes made
		// through either reference show in both until updatePromotions replaces it.
		adapter = new PromotionAdapter(activity, promotions,
				selectedPromotion, this);
		promotionList.setAdapter(adapter);

	}

	public void setPromotions(ArrayList<ProductPriceStock> aList) {
		adapter.setItems(aList);
	}

	/**
	 * Cap nhat lai list product
	 */
	public void updatePromotions(ArrayList<ProductPriceStock> aProducts) {
		// Both references are pointed at the new list, so a tapped position in onItemClick indexes
		// the same row the adapter shows.
		promotions = aProducts;
		adapter.promotions = promotions;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(int vId, View control, Object data) {
		switch (vId) {
		default:
			break;
		}
	}

	@Override
	public void onItemSelected2(int vId, View control, Object data) {
	}

	@Override
	public void onItemSelected3(View control, Object data) {
	}

	@Override
	public void onClick(View v) {
		if( v == closeButton ){
			// Event 23 carries null data, so the receiver must check the id before reading data.
			this.callback.onItemClick(23, this, null);
		}
	}

	public void setSelectedIndex(int selectedIndex) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0) {
			Bundle data = new Bundle();
			data.putSerializable("ORDER",
					promotions.get(position));
			// Only promotions of type 2 also carry their row index; for example, tapping the third
			// row of such a promotion adds index 2 under indexProductOrderPromotion.
			if (promotions.get(position).promotionType == 2) {
				data.putInt("indexProductOrderPromotion", position);
			}

			this.callback.onItemClick(22, this, data);
		}
	}
	/**
	 * selected product
	 * @param selectedProduct
	 */
	public void setSelectedPromotion(ProductPriceStock selectedProduct){
		adapter.selectedPromotion  = selectedProduct;
	}

	/**
	 * Xoa mang products de tra ve mang ban dau
	 */
	public void clearPromotions() {
		if (adapter != null) {
			// The list is cleared in place, so while promotions still refers to the same object,
			// it becomes empty too.
			adapter.promotions.clear();
			adapter.notifyDataSetChanged();
		}
	}
}
