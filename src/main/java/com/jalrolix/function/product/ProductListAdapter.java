/*
 * Renders ProductDto rows for the product list, reusing inflated rows through a ViewHolder kept in
 * each row's tag. The layout depends on AppConfig.isMockEnabled(): in mock mode the whole row
 * takes the click and only the stock text is hidden, otherwise a detail button takes the click and
 * the whole stock block is hidden. Binding the last row calls listener.onItemSelected3 so the
 * listener can fetch another page, and a click passes that row's ProductDto to onItemSelected2
 * with action 127. GlobalInfo settings decide how prices show and whether stock is visible.
 */
package com.jalrolix.function.product;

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

public class ProductListAdapter extends ArrayAdapter<ProductDto> implements View.OnClickListener {
	protected Context context;
	/**
	 * The same list given to the superclass; onClick indexes into it by row position, so it must
	 * stay the adapter's backing list.
	 */
	public ArrayList<ProductDto> items;
	PageSelectListener listener;

	public ProductListAdapter(Context context, ArrayList<ProductDto> items, PageSelectListener listener) {
		// Resource id -1 because getView below inflates every row itself.
		super(context, -1, items);
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ProductDto item = getItem(position);

		if (convertView == null) {
			// The context must be a GlobalBaseActivity, otherwise this cast throws
			// ClassCastException.
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.pro_layout_product_list_row, null);

			if (AppConfig.isMockEnabled()) {
				convertView.setOnClickListener(this);
			}

			holder = new ViewHolder();
			// Saved so onClick in mock mode can check that the clicked view is the row root that
			// owns this holder.
			holder.viewId = convertView.getId();
			holder.sttText = (TextView) convertView.findViewById(R.id.tvSTT);
			holder.codeText = (TextView) convertView.findViewById(R.id.tvProductCode);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvProductName);
			holder.confactText = (TextView) convertView.findViewById(R.id.tvConfact);
			holder.uomText = (TextView) convertView.findViewById(R.id.tvUOM);
			holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.cateText = (TextView) convertView.findViewById(R.id.tvCate);
			holder.stockText = (TextView) convertView.findViewById(R.id.tvStock);
			holder.priceHeaderText = (TextView) convertView.findViewById(R.id.tvPriceHeader);

			if (!AppConfig.isMockEnabled()) {
				holder.detailButton = (ImageView) convertView.findViewById(R.id.btnDetail);
				holder.detailButton.setOnClickListener(this);
			}

			// Decided once when a row is inflated; recycled rows keep their stock visibility.
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
				if (AppConfig.isMockEnabled()) {
					holder.stockText.setVisibility(View.GONE);
				}else {
					convertView.findViewById(R.id.llStock).setVisibility(View.GONE);
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Refreshed on every bind because a recycled row may have shown another position.
		holder.position = position;
		// Numbers rows from one: position 0 shows "1".
		holder.sttText.setText("" + (position + 1));

		if (!StringUtils.isNullOrEmpty(item.productCode)) {
			holder.codeText.setText(item.productCode);
			holder.codeText.setTag(Integer.valueOf(position));
		} else {
			holder.codeText.setText(R.string.TEXT_BLANK_N_A);
		}

		if (!StringUtils.isNullOrEmpty(item.productName)) {
			holder.nameText.setText(item.productName);
		} else {
			holder.nameText.setText(R.string.TEXT_BLANK_N_A);
		}

		// Each unit falls back to "NA" on its own; uom1 "Box" with an empty uom2 shows "Box/NA".
		String dvt = "NA";
		String dvt1 = "NA";
		if (!StringUtils.isNullOrEmpty(item.uom1)) {
			dvt = item.uom1;
		}
		if (!StringUtils.isNullOrEmpty(item.uom2)) {
			dvt1 = item.uom2;
		}
		holder.uomText.setText(dvt + "/" + dvt1);

		// A conversion factor of 0 shows as N/A instead of a number.
		if (item.convfact != 0) {
			holder.confactText.setText("" + item.convfact);
		} else {
			holder.confactText.setText(R.string.TEXT_BLANK_N_A);
		}

		if (! AppConfig.isMockEnabled() && holder.priceHeaderText != null) {
			holder.priceHeaderText.setText(StringUtils.getString(context, R.string.TEXT_COLUM_PRICE) + " (" + GlobalInfo.getInstance().getCurrency() + "):");
		}

		// Setting 1 shows only the unit price; any other value shows the package price, a slash,
		// then the unit price.
		if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
			holder.priceText.setText(DateUtils.formatNumber(Double.valueOf(item.price), "f"));
		} else {
			holder.priceText.setText(DateUtils.formatNumber(Double.valueOf(item.packagePrice), "f") + "/" + DateUtils.formatNumber(Double.valueOf(item.price), "f"));
		}

		if (!StringUtils.isNullOrEmpty(item.category)) {
			if (AppConfig.isMockEnabled()) {
				holder.cateText.setText(item.category);
			}else {
				holder.cateText.setText(StringUtils.getString(context, R.string.TEXT_PRODUCT_CATE_COLON2) + " " + item.category);
			}
		} else {
			if (AppConfig.isMockEnabled()) {
				holder.cateText.setText(R.string.TEXT_BLANK_N_A);
			}else {
				holder.cateText.setText(StringUtils.getString(context, R.string.TEXT_PRODUCT_CATE_COLON2) + " N/A");
			}
		}

		// Runs each time the last row is bound, which can repeat during scrolling; the listener
		// has to ignore calls while a page is already loading.
		if (position >= this.getCount() - 1) {
			if (listener != null) {
				listener.onItemSelected3(null, null);
			}
		}

		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			// An empty stock counts as 0; a non-numeric value makes Long.parseLong throw
			// NumberFormatException. The quantity is formatted with the conversion factor.
			long temp = 0l;
			if (!StringUtils.isNullOrEmpty(item.stock)) {
				temp = Long.parseLong(item.stock);
			}

			holder.stockText.setText(DateUtils.formatQuantity(temp, item.convfact));
		}

		if (!AppConfig.isMockEnabled()) {
			// Updated on every bind so a recycled button reports its current row, not the one it
			// was inflated for.
			holder.detailButton.setTag(Integer.valueOf(position));
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Mock mode gets the row root, whose tag is the holder; otherwise the detail button is
		// clicked and its tag holds the position.
		if (AppConfig.isMockEnabled()) {
			ViewHolder holder = (ViewHolder) view.getTag();

			if (holder != null && view.getId() == holder.viewId) {
				listener.onItemSelected2(127, null, items.get(holder.position));
			}
		}else {
			if (view != null && view.getId() == R.id.btnDetail) {
				Integer position = (Integer) view.getTag();
				listener.onItemSelected2(127, null, items.get(position));
			}
		}
	}

	/**
	 * Caches a row's child views plus the row's own id and current position, which onClick reads.
	 */
	public static class ViewHolder {
		int viewId;
		int position;

		TextView sttText;
		TextView codeText;
		TextView nameText;
		TextView confactText;
		TextView uomText;
		TextView priceText;
		TextView stockText;
		TextView cateText;

		TextView priceHeaderText;

		ImageView detailButton;
	}
}
