/*
 * Each getView call inflates a row or reuses its cached holder, then detaches the old watchers,
 * sets visibility, fills the text and colours, and attaches fresh watchers. Visibility follows the
 * fragment's promotion settings, and stock display follows the global stock setting. Taps on the
 * promotion icon or the product code are forwarded to the fragment's onItemClick with codes 2 and
 * 1. Binding the last row notifies the fragment through onItemSelected3. getView and
 * refreshRowColor share one colour rule for stock shortfalls.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.OrderProductItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * List adapter for order product rows. Rows show stock, price, unit names and editable quantity
 * and promotion fields, and the layout depends on listener.promotionType and listener.isPromotion. The
 * products list is shared with the caller: text watchers write parsed quantities straight back
 * into its items.
 */
public class ProductOrderAdapter extends BaseAdapter implements
		View.OnClickListener {
	Context context;
	public ArrayList<OrderProductItem> products;
	ProductSelectFragment listener;
	
	public ProductOrderAdapter(Context context, ArrayList<OrderProductItem> products, ProductSelectFragment listener){
		this.products = products;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int index) {
		return products.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Time of the last accepted promotion-icon tap, from SystemClock.elapsedRealtime, used by
	 * onClick to drop taps that come within one second of it.
	 */
	private long lastClickTime = 0;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderProductItem item 		= (OrderProductItem) getItem(position);

		ProductRowHolder holder = null;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ProductRowHolder();
			convertView = vi.inflate(
					R.layout.od_layout_find_product_add_orderlist_row, null);
			convertView.setOnClickListener(this);

			holder.stockView = (TextView) convertView.findViewById(R.id.tvStock);
			// In mock mode llStock is never looked up and stays null, so every later use of it is
			// guarded by the same check.
			if (!AppConfig.isMockEnabled()) {
				holder.llStock = (LinearLayout) convertView.findViewById(R.id.llStock);
			}
			holder.sttView = (TextView) convertView.findViewById(R.id.tvSTT);
			holder.productCodeView = (TextView) convertView.findViewById(R.id.tvProductCode);
			holder.productCodeView.setOnClickListener(this);
			holder.productNameView = (TextView) convertView.findViewById(R.id.tvProductName);
			holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);

			holder.uomNameView = (TextView) convertView.findViewById(R.id.tvUOMName);

			holder.llCtkm = (LinearLayout) convertView.findViewById(R.id.llCTKM);
			
			holder.ctkmImageView = (ImageView) convertView.findViewById(R.id.ivCTKM);
			
			holder.llQuantityProduct = (LinearLayout) convertView.findViewById(R.id.llQuantityProduct);
			holder.etQuantityProduct = (EditText) convertView.findViewById(R.id.etQuantityProduct);
			
			holder.llQuantityPromotion = (LinearLayout) convertView.findViewById(R.id.llQuantityPromotion);
			holder.etQuantityPromotion = (EditText) convertView.findViewById(R.id.etQuantityPromotion);
			
			holder.convfactNameView = (TextView) convertView.findViewById(R.id.tvConvfactName);

			convertView.setTag(holder);
			
			// Hints are set only when a row is inflated; recycled rows keep them.
			DateUtils.setInputHint(holder.etQuantityProduct, DateUtils.getString(R.string.TEXT_ACTION_ORDER), DateUtils.getString(R.string.TEXT_BUCKET_NUMBER1)+"/"+DateUtils.getString(R.string.TEXT_PACKAGE_NUMBER1));
			DateUtils.setInputHint(holder.etQuantityPromotion, DateUtils.getString(R.string.TEXT_ACTION_ORDER), DateUtils.getString(R.string.TEXT_BUCKET_NUMBER1)+"/"+DateUtils.getString(R.string.TEXT_PACKAGE_NUMBER1));
			
		} else {
			holder = (ProductRowHolder) convertView.getTag();
		}
		// The icon's tag holds the row position, which onClick casts back to Integer to find the
		// product.
		holder.ctkmImageView.setTag(position);
		holder.ctkmImageView.setOnClickListener(this);
		holder.etQuantityProduct.setFocusable(false);
		holder.etQuantityProduct.setTag(DateUtils.buildTag("QUANTITY", item.productName +
				"(" +DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_CONVFACT_COLON) + 
				this.products.get(position).priceDto.convfact+")"));

		holder.etQuantityPromotion.setTag(DateUtils.buildTag("QUANTITY", item.productName +
				"(" +DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_CONVFACT_COLON) + 
				this.products.get(position).priceDto.convfact+")"));
		
		// Old watchers are detached before any setText below, so filling a recycled row with this
		// item's values does not fire the previous binding's watcher and write those values into
		// another product. The new watchers are attached only after the text is set.
		if (holder.quantityWatcher != null) {
			holder.etQuantityProduct.removeTextChangedListener(holder.quantityWatcher);
		}
		if (holder.promotionWatcher != null) {
			holder.etQuantityPromotion.removeTextChangedListener(holder.promotionWatcher);
		}
		
		// Type 2 shows the promotion icon only for items with hasPromotion. Type 1 shows the
		// promotion quantity field and, when isPromotion is true, hides the product quantity
		// field. Any other type only hides the promotion block.
		if (listener.promotionType != 2) {
			holder.llCtkm.setVisibility(View.GONE);
			if (listener.promotionType == 1) {
				holder.llQuantityPromotion.setVisibility(View.VISIBLE);
				if (listener.isPromotion == true) {
					holder.llQuantityProduct.setVisibility(View.GONE);
				}
			}
		} else {
			if(item.hasPromotion){
				holder.ctkmImageView.setVisibility(View.VISIBLE);
				holder.ctkmImageView.setOnClickListener(this);
				holder.ctkmImageView.setTag(position);
			} else {
				holder.ctkmImageView.setVisibility(View.GONE);
			}
		}
		holder.ctkmImageView.setOnClickListener(this);
		holder.ctkmImageView.setTag(position);
		
		// Each watcher compares this against the position it was created for, so a watcher still
		// attached to a view now bound to another row writes nothing.
		holder.position = position;
		holder.etQuantityProduct.clearFocus();
		holder.etQuantityPromotion.clearFocus();
		holder.etQuantityProduct.setTag(DateUtils.buildTag("QUANTITY", item.productName +
				"(" +DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_CONVFACT_COLON) + 
				this.products.get(position).priceDto.convfact+")"));
		holder.etQuantityPromotion.setTag(DateUtils.buildTag("QUANTITY", item.productName +
				"(" +DateUtils.getString(R.string.TEXT_PRODUCT_DETAIL_CONVFACT_COLON) + 
				this.products.get(position).priceDto.convfact+")"));
		holder.sttView.setText(String.valueOf((position + 1)));
		
		holder.productCodeView.setText(item.productCode);
		holder.productCodeView.setTag(position);
		holder.productNameView.setText(item.productName);
		int stockTotalAllowed = GlobalInfo.getInstance().getStockTotalAllowed();
		// Stock is shown only when stockTotalAllowed is 1; formatQuantity receives the raw count
		// and the item's convfact.
		if (stockTotalAllowed == 1) {
			if (!AppConfig.isMockEnabled()) {
				holder.llStock.setVisibility(View.VISIBLE);
			}
			holder.stockView.setVisibility(View.VISIBLE);
			holder.stockView.setText(DateUtils.formatQuantity(Long.valueOf(item.stockQuantity).longValue(), item.priceDto.convfact));
			
		} else {
			if (!AppConfig.isMockEnabled()) {
				holder.llStock.setVisibility(View.GONE);
			}
			holder.stockView.setVisibility(View.GONE);
		}
		// A setting of 1 shows only the sale price; any other value shows pricePackage, then
		// price, separated by a slash.
		if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
			// Giá bán
			holder.priceView.setText(DateUtils.formatNumber(Double.valueOf(item.priceDto.price),"f"));
		} else {
			// Giá VAT/Giá bán
			holder.priceView.setText(DateUtils.formatNumber(Double.valueOf(item.priceDto.pricePackage),"f") + "/"
					+ DateUtils.formatNumber(Double.valueOf(item.priceDto.price),"f"));
		}
		holder.convfactNameView.setText(String.valueOf(item.priceDto.convfact));
		holder.uomNameView.setText(item.uom1 + "/" + item.uom2);
		// With promotion type 1, the product quantity field is filled only when isPromotion is
		// false, and the promotion field is filled as well; otherwise only the product quantity is
		// filled. Empty or "0" values show as blank fields.
		if (listener.promotionType == 1) {
			if(listener.isPromotion == false){
				if(StringUtils.isNullOrEmpty(item.quantity) || "0".equals(item.quantity)){
					holder.etQuantityProduct.setText("");
				} else {
					holder.etQuantityProduct.setText(DateUtils.formatQuantity(Long.valueOf(item.quantity).longValue(), item.priceDto.convfact));
				}
			}
			if(StringUtils.isNullOrEmpty(item.quantityPromotion) || "0".equals(item.quantityPromotion)){
				holder.etQuantityPromotion.setText("");
			} else {
				holder.etQuantityPromotion.setText(DateUtils.formatQuantity(Long.valueOf(item.quantityPromotion).longValue(), item.priceDto.convfact));
			}
		} else {
			if(StringUtils.isNullOrEmpty(item.quantity) || "0".equals(item.quantity)){
				holder.etQuantityProduct.setText("");
			} else {
				holder.etQuantityProduct.setText(DateUtils.formatQuantity(Long.valueOf(item.quantity).longValue(), item.priceDto.convfact));
			}
		}
		// Red marks a product with no stock, and orange marks one whose ordered plus promotion
		// count exceeds stock, both only when stock checking is on. Example: stock 10, quantity
		// "8" and promotion "3" give 11 > 10, so the row turns orange.
		if ((item.stockQuantity <= 0) && GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			setRowTextColor(holder, DateUtils.getColor(R.color.RED));
		} else {
			// This assumes quantityText and promotionText are numeric strings. An empty or null
			// value counts as zero.
			if ((parseCount(item.quantity)+parseCount(item.quantityPromotion)) > item.stockQuantity && GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
				setRowTextColor(holder, DateUtils.getColor(R.color.OGRANGE));
			} else {
				// setSecondaryTextColor skips the product code, so the code is given the link
				// colour separately.
				holder.productCodeView.setTextColor(DateUtils.getColor(R.color.COLOR_LINK));
				setSecondaryTextColor(holder, DateUtils.getColor(R.color.BLACK));
			}
		}
		
		// Final copy so the anonymous watchers can read the holder's current position.
		final ProductRowHolder holderRef = holder;
		// Each edit parses the text with convfact and stores the count as a string. Quantity edits
		// redraw the list; promotion edits only recolour their own row.
		holder.quantityWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(holderRef.position == position){
					String temp = s.toString().trim();
					// parseQuantity turns the typed text into a single count using this product's
					// convfact. The count is stored back as a decimal string so parseCount can
					// read it later.
					int parseQuantity = DateUtils.parseQuantity(temp,products.get(position).priceDto.convfact);
					products.get(position).quantity = String.valueOf(parseQuantity);
					// Redrawing rebinds every visible row. Because getView detaches watchers
					// before setText, the rebind does not call this watcher again.
					notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		holder.etQuantityProduct.addTextChangedListener(holder.quantityWatcher);
		
		holder.promotionWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(holderRef.position == position){
					String temp = s.toString().trim();
					int parseQuantity = DateUtils.parseQuantity(temp,products.get(position).priceDto.convfact);
					products.get(position).quantityPromotion = String.valueOf(parseQuantity);
					// Only this row's colours are recomputed, so the list is not redrawn while the
					// promotion field is being edited.
					refreshRowColor(holderRef, products.get(position));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		holder.etQuantityPromotion.addTextChangedListener(holder.promotionWatcher);
		
		// Each time the last row is bound, the fragment's onItemSelected3 is called with null
		// arguments.
		if (position == this.getCount() - 1) {
			if(listener != null){
				listener.onItemSelected3(null, null);
			}
		}
		return convertView;
	}

	/**
	 * Null or empty counts as 0; any other value must be an integer string, or Integer.parseInt
	 * throws NumberFormatException.
	 */
	private int parseCount(String value) {
		return StringUtils.isNullOrEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * Applies the same colour rule as the end of getView, after a promotion edit.
	 */
	private void refreshRowColor(ProductRowHolder holder, OrderProductItem item) {
		int stockTotalAllowed = GlobalInfo.getInstance().getStockTotalAllowed();
		if (item.stockQuantity <= 0 && stockTotalAllowed == 1) {
			setRowTextColor(holder, DateUtils.getColor(R.color.RED));
		} else if ((parseCount(item.quantity) + parseCount(item.quantityPromotion)) > item.stockQuantity && stockTotalAllowed == 1) {
			setRowTextColor(holder, DateUtils.getColor(R.color.OGRANGE));
		} else {
			holder.productCodeView.setTextColor(DateUtils.getColor(R.color.COLOR_LINK));
			setSecondaryTextColor(holder, DateUtils.getColor(R.color.BLACK));
		}
	}

	/**
	 * Colours every text in the row, including the product code. The stock text is coloured only
	 * when stock checking is on, matching when it is visible.
	 */
	public void setRowTextColor(ProductRowHolder holder, int color) {
		
		holder.productCodeView.setTextColor(color);
		
		holder.productNameView.setTextColor(color);
		
		holder.priceView.setTextColor(color);
		holder.convfactNameView.setTextColor(color);
		
		holder.etQuantityProduct.setTextColor(color);
		holder.etQuantityPromotion.setTextColor(color);

		holder.uomNameView.setTextColor(color);
		
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			holder.stockView.setTextColor(color);
		}
	}

	public void setSecondaryTextColor(ProductRowHolder holder, int color) {
		holder.productNameView.setTextColor(color);
		holder.priceView.setTextColor(color);
		holder.convfactNameView.setTextColor(color);
		
		holder.etQuantityProduct.setTextColor(color);
		holder.etQuantityPromotion.setTextColor(color);

		holder.uomNameView.setTextColor(color);

		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			holder.stockView.setTextColor(color);
		}
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, including taps on the row itself, which do
		// nothing else.
		ViewUtils.hideKeyboard(context, v);
		// Code 2 reports a promotion-icon tap and code 1 a product-code tap, each passed with the
		// tapped view and its product.
		if (v.getId() == R.id.ivCTKM && listener != null) {
			// ignore repeated taps within one second
			if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
				return;
			} 
			lastClickTime = SystemClock.elapsedRealtime();
			int position = (Integer) v.getTag();
			listener.onItemClick(2, v, products.get(position));
		} else if (v.getId() == R.id.tvProductCode && listener != null) {
			int position = (Integer) v.getTag();
			listener.onItemClick(1, v, products.get(position));
		}
	}

	/**
	 * Caches a row's views and its current watchers so getView can detach them on reuse; position
	 * records which row the view is bound to.
	 */
	public static class ProductRowHolder {
		int position = 0;
		LinearLayout llUnused;
		TextView sttView;
		TextView productCodeView;
		TextView	 productNameView;
		TextView priceView;
		TextView unusedTextView;
		TextView convfactNameView;
		
		LinearLayout llStock;
		TextView 	 stockView;

		LinearLayout llCtkm;
		ImageView ctkmImageView;
		
		LinearLayout llQuantityProduct;
		EditText etQuantityProduct;
		
		LinearLayout llQuantityPromotion;
		EditText etQuantityPromotion;
		
		TextWatcher quantityWatcher;
		TextWatcher promotionWatcher;
		TextView uomNameView;
	}

}
