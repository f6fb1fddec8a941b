/*
 * Builds a panel listing the products of one promotion and reports choices to the
 * ItemClickListener passed to the constructor. Tapping a row sends event 20 with that row's
 * ProductPriceStock as data, and the close button sends event 21 with null. The list is shared
 * with SelectProductPromotionAdapter. showPromotion sets the adapter's sale and fills the program
 * code and name headers, and updateStockVisibility shows or hides the stock column from a global
 * setting.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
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
public class ProductPromotionView extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, PageSelectListener, ItemClickListener {

	public interface ProductPromotionListener {
		int getSelectedIndex();

		boolean isEditable();

		boolean isSelectable();

		void onRefresh();

	}

	public ProductPromotionListener listener;
	public SelectProductPromotionAdapter adapter;

	public View view;
	private GlobalBaseActivity activity;

	private TextView codeText;
	private TextView nameText;
	private TextView stockText;

	private Button closeButton;

	public ArrayList<ProductPriceStock> promotions = new ArrayList<ProductPriceStock>();
	public ProductPriceStock selectedPromotion  = new ProductPriceStock();
	ListView productList;
	protected ItemClickListener callback;

	public ProductPromotionView(Context context, ItemClickListener aListener,
			ProductPriceStock productPriceStock,
			ArrayList<ProductPriceStock> aProducts) {

		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.callback = aListener;
		selectedPromotion = productPriceStock;
		promotions = aProducts;
		LayoutInflater inflater = activity.getLayoutInflater();
		// The inflated layout stays in the view field and is not added to this LinearLayout, so
		// callers must place view themselves.
		view = inflater.inflate(R.layout.layout_select_product_promotion_view, null);
		codeText = (TextView) view.findViewById(R.id.tvCTKMCode);
		nameText = (TextView) view.findViewById(R.id.tvCTKMName);
		closeButton = (Button) view.findViewById(R.id.btClose);
		closeButton.setOnClickListener(this);
		stockText = (TextView) view.findViewById(R.id.tvStock);

		productList = (ListView) view.findViewById(R.id.listPromotionProduct);
		productList.setOnItemClickListener(this);
		// The adapter and promotions start as the same list object, so positions from row taps
		// match the drawn rows.
		adapter = new SelectProductPromotionAdapter(activity, promotions,
				selectedPromotion, this);
		productList.setAdapter(adapter);

	}

	public void setProducts(ArrayList<ProductPriceStock> aList) {
		// The list is passed to the adapter's addProducts, and this view's promotions reference is
		// left as it is.
		adapter.addProducts(aList);
	}

	/**
	 * Cap nhat lai list product
	 */
	public void updateProducts(ArrayList<ProductPriceStock> aProducts) {
		// Both references are set to the same new list, so a tapped position indexes the row the
		// adapter shows.
		promotions = aProducts;
		adapter.products = promotions;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the stock column only when stock display is allowed
	 */
	public void updateStockVisibility() {
		// Only the value 1 shows the stock column. Any other value uses GONE, so the column also
		// gives up its space.
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			stockText.setVisibility(View.VISIBLE);
		} else {
			stockText.setVisibility(View.GONE);
		}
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
			this.callback.onItemClick(21, this, null);
		}
	}

	public void setSelectedIndex(int selectedIndex) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0) {
			// The data sent is the ProductPriceStock at that position itself, not a Bundle.
			this.callback.onItemClick(20, this, promotions.get(position));
		}
	}
	public void showPromotion(ProductPriceStock promotion){
		// promotion and its promotionProgram must be non-null, because code and name are read from
		// it.
		adapter.sale = promotion;
		codeText.setText(promotion.promotionProgram.code);
		nameText.setText(promotion.promotionProgram.name);
	}

	/**
	 * Xoa mang products de tra ve mang ban dau
	 */
	public void clearProducts() {
		if (adapter != null) {
			// The list is cleared in place, so while promotions refers to the same object, it
			// becomes empty as well.
			adapter.products.clear();
			adapter.notifyDataSetChanged();
		}
	}
}
