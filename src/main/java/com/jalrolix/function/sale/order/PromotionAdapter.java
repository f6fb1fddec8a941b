/*
 * Supplies the rows of OrderPromotionView's list. Each row shows its 1-based number, the promotion
 * program code and name, and the promotion content. The row whose program code equals the selected
 * promotion's code gets the selected background, and all other rows get white. Inflated rows are
 * reused through a ViewHolder stored as the view's tag.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductPriceStock;

import java.util.ArrayList;

public class PromotionAdapter extends BaseAdapter implements View.OnClickListener {
	public static final int ROW_TYPE = 0;
	/**
	 * This list is shared with OrderPromotionView, and setItems changes it in place.
	 */
	public ArrayList<ProductPriceStock> promotions;

	Context context;
	ProductPriceStock selectedPromotion;

	OrderPromotionView parentView;

	public PromotionAdapter(Context context, ArrayList<ProductPriceStock> aPromotions, ProductPriceStock aPromotion, OrderPromotionView promotionView) {
		promotions = aPromotions;
		this.selectedPromotion = aPromotion;
		this.context = context;
		this.parentView = promotionView;
	}

	@Override
	public int getCount() {
		return promotions.size();
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * add mang khi da co search
	 */
	public void setItems(ArrayList<ProductPriceStock> adds) {
		// The list is cleared and refilled in place rather than replaced, so anyone holding the
		// same list object sees the new items.
		promotions.clear();
		promotions.addAll(adds);
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		ProductPriceStock item = (ProductPriceStock) getItem(position);

		// A row is inflated only when no recycled view is given. Otherwise the holder kept in the
		// tag is reused and the views are not looked up again.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(
					R.layout.layout_select_promotion_for_promotion_type_order_row, null);
			holder = new ViewHolder();
			holder.rowView = vi;
			holder.sttText = (TextView) vi.findViewById(R.id.tvSTT);
			holder.codeText = (TextView) vi.findViewById(R.id.tvPromotionCode);
			holder.descriptionText = (TextView) vi.findViewById(R.id.tvPromotionDes);
			holder.contentText = (TextView) vi.findViewById(R.id.tvPromotionContent);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// The row number is the position plus one; for example, position 0 shows 1.
		holder.sttText.setText("" + (position + 1));
		holder.codeText.setText(item.promotionProgram.code);
		holder.descriptionText.setText(item.promotionProgram.name);
		holder.contentText.setText(item.content);
		//set color
		if(selectedPromotion.promotionProgram.code.equals(item.promotionProgram.code)){
			// Both branches set a color, so a recycled row never keeps the highlight from its
			// earlier position.
			applyRowColor(holder, BitmapUtil.getColor2(R.color.BG_ITEM_SELECT));
		}else{
			applyRowColor(holder, BitmapUtil.getColor2(R.color.WHITE));
		}
		return vi;
	}

	public static class ViewHolder {
		TextView sttText;

		TextView codeText;
		TextView descriptionText;
		TextView contentText;

		View rowView;
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard on a click when a context is present.
		if (context != null) {
			ViewUtils.hideKeyboard((GlobalBaseActivity) context);
		}
	}
	/**
	 * Applies the background color to the cells or to the whole row
	 */
	public void applyRowColor(ViewHolder view, int bgColor) {
		// When isMockEnabled returns true, each of the four cells is colored; otherwise the whole
		// row view is colored.
		if (AppConfig.isMockEnabled()) {
			view.sttText.setBackgroundColor(bgColor);
			view.codeText.setBackgroundColor(bgColor);
			view.descriptionText.setBackgroundColor(bgColor);
			view.contentText.setBackgroundColor(bgColor);
		} else {
			view.rowView.setBackgroundColor(bgColor);
		}
	}
}
