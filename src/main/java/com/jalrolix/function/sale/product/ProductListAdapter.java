/*
 * Renders each ProductDto of a list into a recycled row view and reports two events back to the
 * PageSelectListener it is given. Drawing the last row calls onItemSelected3 so the listener can
 * fetch another page, and a tap calls onItemSelected2 with action 127 and the tapped product. Row
 * widgets are looked up once per inflated view and kept in a ProductRowHolder stored as the view's
 * tag. AppConfig.isMockEnabled() decides whether the whole row or its btnDetail image takes taps,
 * and GlobalInfo settings decide whether stock is shown and how price is written.
 */
package com.jalrolix.function.sale.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ProductListAdapter extends ArrayAdapter<ProductDto> implements
		View.OnClickListener {
	protected Context context;
	public ArrayList<ProductDto> items;
	PageSelectListener listener;
	/**
	 * Upper bound for the first load-more check in getView, which fires only while fewer rows than
	 * this are held.
	 */
	int totalCount;

	public ProductListAdapter(Context context, ArrayList<ProductDto> items,
			PageSelectListener listener) {
		// getView inflates its own row layout instead of using the resource passed here; items is
		// the same list held in the items field, so onClick indexes the rows getView rendered.
		super(context, -1, items);
		this.items = items;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductRowHolder holder = null;
		ProductDto product = getItem(position);
		
		ImageView btnDetail = null;
		// Only a fresh view is inflated and wired; a recycled convertView already carries its
		// holder as tag, so its listeners and stock visibility stay as they were set at inflation.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView =  vi.inflate(R.layout.pro_layout_product_list_row,
					null);

				if (AppConfig.isMockEnabled()) {
					
					// In mock mode the whole row is the click target, and onClick reads the holder
					// from this view's tag.
					convertView.setOnClickListener(this);
				}

			holder = new ProductRowHolder();
			
			// Kept so onClick can check that the clicked view is the inflated row itself.
			holder.viewId = convertView.getId();
			holder.tvStt = (TextView) convertView.findViewById(R.id.tvSTT);

			holder.tvProductCode = (TextView) convertView
					.findViewById(R.id.tvProductCode);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			holder.tvConfact = (TextView) convertView
					.findViewById(R.id.tvConfact);
			holder.tvUom = (TextView) convertView.findViewById(R.id.tvUOM);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvCate = (TextView) convertView.findViewById(R.id.tvCate);
			holder.tvStock = (TextView) convertView.findViewById(R.id.tvStock);

			holder.tvPriceHeader = (TextView) convertView.findViewById(R.id.tvPriceHeader);

			if (!AppConfig.isMockEnabled()) {

				btnDetail = (ImageView) convertView.findViewById(R.id.btnDetail);
				holder.btnDetail = btnDetail;
				// Outside mock mode only this image reacts to taps; its tag is set to the row
				// position at the end of getView.
				holder.btnDetail.setOnClickListener(this);
			}

			// Stock is hidden when the setting is 0: just the stock text in mock mode, the whole
			// llStock block otherwise.
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
				if (AppConfig.isMockEnabled()) {
					holder.tvStock.setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.llStock).setVisibility(View.GONE);
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ProductRowHolder) convertView.getTag();
		}
		// Reset on every bind, because a recycled holder still holds the position of the row it
		// showed before.
		holder.position = position;


		if (AppConfig.isMockEnabled()) {
			holder.tvStt.setText("" + (position + 1));
		} else {
			holder.tvStt.setText("" + (position + 1));
		}

		// product code
		if (!StringUtils.isNullOrEmpty(product.productCode)) {
			holder.tvProductCode.setText(product.productCode);
			holder.tvProductCode.setSelected(true);
			holder.tvProductCode.setTag(Integer.valueOf(position));
		} else {
			if (!AppConfig.isMockEnabled()) {
				holder.tvProductCode.setText(R.string.TEXT_BLANK_N_A);
			} else {
				holder.tvProductCode.setText(R.string.TEXT_BLANK_N_A);
			}
		}

		if (!StringUtils.isNullOrEmpty(product.productName)) {
			holder.tvProductName.setText(product.productName);
			holder.tvProductName.setSelected(true);
		} else {
			if (!AppConfig.isMockEnabled()) {
				holder.tvProductName.setText(R.string.TEXT_BLANK_N_A);
			} else {
				holder.tvProductName.setText(R.string.TEXT_BLANK_N_A);
			}
		}

		
		// auto loadmore
		if (getCount() == position + 1 && getCount() < totalCount) {
			listener.onItemSelected3(null, null);
		}

		String uom1 = "NA";
		String uom2 = "NA";
		if (!StringUtils.isNullOrEmpty(product.uom1)) {
			uom1 = product.uom1;
		}

		if (!StringUtils.isNullOrEmpty(product.uom2)) {
			uom2 = product.uom2;
		}

		// A missing unit falls back to NA, so uom1 "box" with an empty uom2 shows "box/NA".
		holder.tvUom.setText(uom1 + "/" + uom2);
		holder.tvUom.setSelected(true);
		// conv factor
		if (product.convfact != 0) {
			holder.tvConfact.setText(product.convfact + "");
		} else {
			if (!AppConfig.isMockEnabled()) {
				holder.tvConfact.setText(R.string.TEXT_BLANK_N_A);
			} else {
				holder.tvConfact.setText(R.string.TEXT_BLANK_N_A);
			}
		}
		// price
		if (!AppConfig.isMockEnabled() && holder.tvPriceHeader != null) {
			holder.tvPriceHeader.setText(StringUtils.getString(context, R.string.TEXT_COLUM_PRICE) + " ("
					+ GlobalInfo.getInstance().getCurrency() + "):");
		}
		// Setting 1 shows only the unit price; any other value shows packagePrice and price joined
		// by a slash.
		if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
			holder.tvPrice.setText(DateUtils.formatNumber(product.price, "f"));
		} else {
			holder.tvPrice.setText(DateUtils.formatNumber(product.packagePrice, "f")
					+ "/" + DateUtils.formatNumber(product.price, "f"));
		}

		// category
		if (!StringUtils.isNullOrEmpty(product.category)) {
			if (AppConfig.isMockEnabled()) {
				holder.tvCate.setText(product.category);
			} else {
				holder.tvCate.setText(StringUtils.getString(context, R.string.TEXT_PRODUCT_CATE_COLON2) + " "
						+ product.category);
			}
		} else {
			if (!AppConfig.isMockEnabled()) {
				holder.tvCate.setText(StringUtils.getString(context, R.string.TEXT_PRODUCT_CATE_COLON2) + " N/A");
			} else {
				holder.tvCate.setText(R.string.TEXT_BLANK_N_A);
			}
		}
	
		// Second last-row trigger that does not depend on totalCount: drawing the final row with a
		// listener set asks it to load more, and the fragment's onItemSelected3 decides whether
		// more pages exist.
		if (position < getCount() - 1 || listener == null) {
		} else {
			listener.onItemSelected3(null, null);
		}
		// stock
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			long inventory;
			if (!StringUtils.isNullOrEmpty(product.stock)) {
				// A null or empty stock counts as 0; a non-numeric string makes parseLong throw
				// NumberFormatException. The quantity is then formatted together with convfact.
				inventory = Long.parseLong(product.stock);
			} else {
				inventory = 0;
			}
			holder.tvStock.setText(DateUtils.formatQuantity(inventory,
					product.convfact));
		}
		
		if (!AppConfig.isMockEnabled()) {
			// Position tag that onClick unboxes to pick the product in non-mock mode.
			holder.btnDetail.setTag(position);
		}

		return convertView;
	}

	/**
	 * Cached widget lookups for one row view, plus that view's id and the position last bound into
	 * it.
	 */
	public static class ProductRowHolder {
		int viewId;
		int position;

		TextView tvStt;
		TextView tvProductCode;
		TextView tvProductName;
		TextView tvConfact;
		TextView tvUom;
		TextView tvPrice;
		TextView tvCate;
		TextView tvStock;

		TextView tvPriceHeader;
		

		ImageView btnDetail;
	}

	@Override
	public void onClick(View v) {
		ProductRowHolder holder;
		// Mock mode: v is the row whose tag holds the holder, and the id check limits this to the
		// inflated row view.
		if (AppConfig.isMockEnabled()) {
			holder = (ProductRowHolder) v.getTag();
			if (holder != null && v.getId() == holder.viewId) {
				listener.onItemSelected2(127, null,
						items.get(holder.position));
			}
		} else {
			
			// Non-mock mode: only btnDetail is handled, and its Integer tag indexes items.
			if (v != null && v.getId() == R.id.btnDetail) {
				int pos = (Integer) v.getTag();
				listener.onItemSelected2(127, null,
						items.get(pos));
			}
		}
		
	}

}
