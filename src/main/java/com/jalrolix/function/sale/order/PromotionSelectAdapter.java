/*
 * List adapter that shows promotion programs as numbered rows of code, name and content, and
 * highlights the row whose program code matches the promotion passed in as selected. The list
 * given to the constructor is kept and changed in place by setItems. Rows are recycled through
 * PromotionViewHolder, and setRowBackground paints either the separate cells or the whole row
 * depending on the mock setting.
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

public class PromotionSelectAdapter extends BaseAdapter implements View.OnClickListener {
    public static final int DEFAULT_TYPE = 0;
    /**
     * list of promotions
     */
    public ArrayList<ProductPriceStock> promotions;
    /**
     * selected promotion program
     */
    ProductPriceStock selectedPromotion;
    /**
     * context
     */
    Context context;
    /**
     * callback listener
     */
    PromotionSelectListener listener;

    public PromotionSelectAdapter(Context context, ArrayList<ProductPriceStock> promotions,
            ProductPriceStock selectedPromotion, PromotionSelectListener listener) {
        super();
        this.promotions = promotions;
        this.selectedPromotion = selectedPromotion;
        this.context = context;
        this.listener = listener;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Replaces the items and refreshes the list.
     */
    public void setItems(ArrayList<ProductPriceStock> items) {
        // The list is cleared before copying, so items must be a different list object from
        // promotions; passing the same list would leave it empty.
        promotions.clear();
        promotions.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProductPriceStock promotion = (ProductPriceStock) getItem(position);
        PromotionViewHolder holder;
        if (convertView == null) {
            // The context must be a GlobalBaseActivity, because it is cast before the inflater is
            // fetched.
            LayoutInflater inf = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf
                    .inflate(R.layout.layout_select_promotion_for_promotion_type_order_row,
                            null);
            holder = new PromotionViewHolder();
            holder.rowView = convertView;
            holder.sttView = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.codeView = (TextView) convertView.findViewById(R.id.tvPromotionCode);
            holder.descView = (TextView) convertView.findViewById(R.id.tvPromotionDes);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvPromotionContent);
            convertView.setTag(holder);
        } else {
            holder = (PromotionViewHolder) convertView.getTag();
        }

        // Numbering starts at 1: position 0 shows "1".
        holder.sttView.setText(position + 1 + "");
        holder.codeView.setText(promotion.promotionProgram.code);
        holder.descView.setText(promotion.promotionProgram.name);
        holder.contentView.setText(promotion.content);
        // Matching is by program code string, so any entry with the same code is highlighted;
        // every other row is reset to white, which also clears a highlight left on a recycled
        // view.
        if (selectedPromotion.promotionProgram.code.equals(promotion.promotionProgram.code)) {
            setRowBackground(holder, BitmapUtil.getColor2(R.color.BG_ITEM_SELECT));
        } else {
            setRowBackground(holder, BitmapUtil.getColor2(R.color.WHITE));
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (context != null) {
            // The context must be a GlobalBaseActivity for this cast; with a null context nothing
            // happens.
            ViewUtils.hideKeyboard((GlobalBaseActivity) context);
        }
    }

    /**
     * Sets the background color of a row.
     */
    public void setRowBackground(PromotionViewHolder rowHolder, int color) {
        // With mock enabled each of the four cells is painted separately; otherwise one call
        // paints the whole row view.
        if (AppConfig.isMockEnabled()) {
            rowHolder.sttView.setBackgroundColor(color);
            rowHolder.codeView.setBackgroundColor(color);
            rowHolder.descView.setBackgroundColor(color);
            rowHolder.contentView.setBackgroundColor(color);
        } else {
            rowHolder.rowView.setBackgroundColor(color);
        }
    }

    public static class PromotionViewHolder {
        View rowView;
        TextView sttView;
        TextView codeView;
        TextView descView;
        TextView contentView;
    }

}
