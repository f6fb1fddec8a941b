/*
 * Shows a list of ProductPriceStock rows for picking a promotion product and highlights the row
 * whose product code equals the given sale product. getView inflates each row once and caches its
 * text views in a ViewHolder stored as the row's tag. It then fills in the index, code, name and
 * requested quantity, and the available stock too when the global stock flag is 1. Text color
 * comes from comparing stock with the requested quantity, and the background from the selection
 * match. addProducts appends to the same list that getCount and getItem read.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class SelectProductPromotionAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    /**
     * Holds the caller's list itself rather than a copy, so addProducts also grows the caller's
     * list.
     */
    public ArrayList<ProductPriceStock> products;//danh sach sp
    /**
     * Product whose productCode marks the highlighted row; both it and its productCode must be
     * non-null, because getView calls equals on that code for every row.
     */
    ProductPriceStock sale;
    public static final int DEFAULT_TYPE = 0;
    ProductPromotionView listener;

    public SelectProductPromotionAdapter(Context context,
                                         ArrayList<ProductPriceStock> products, ProductPriceStock sale, ProductPromotionView listener) {
        this.products = products;
        this.sale = sale;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void addProducts(ArrayList<ProductPriceStock> _products) {
        products.addAll(_products);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductPriceStock product = (ProductPriceStock) getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            // The context must be a GlobalBaseActivity, or this cast fails when the first row is
            // inflated.
            LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_select_product_promotion_row, null);

            vh = new ViewHolder();

            vh.rootView = convertView;
            vh.tvIndex = (TextView) convertView.findViewById(R.id.tvSTT);
            vh.tvProductCode = (TextView) convertView.findViewById(R.id.tvProductCode);
            vh.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
            vh.tvStock = (TextView) convertView.findViewById(R.id.tvStock);
            vh.tvNumberPromotion = (TextView) convertView.findViewById(R.id.tvNumberPromotion);


            convertView.setTag(vh);
        } else {
            // A recycled row reuses the holder stored in its tag instead of looking its views up
            // again.
            vh = (ViewHolder) convertView.getTag();
        }


        //position
        vh.tvIndex.setText(position + 1 + "");

        //product code
        vh.tvProductCode.setText(product.productCode);
        //product name
        vh.tvProductName.setText(product.productName);

        // The quantity is read from the product's detail, so detail must be non-null; it is
        // formatted together with the product's convfact.
        vh.tvNumberPromotion.setText(DateUtils.formatQuantity(product.detail.quantity, product.convfact));//  soluong

        // The stock column is filled only when the global stock flag equals 1; any other value
        // hides it.
        if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            vh.tvStock.setText(DateUtils.formatQuantity(product.availableQuantity, product.convfact));//so luong kho
        } else {
            vh.tvStock.setVisibility(View.GONE);
        }

        // Colors are tested in order: red when no stock is left, orange when the requested
        // quantity exceeds stock, and black otherwise; red and orange apply only when the stock
        // flag is 1. Example: available 0 gives red, available 5 with quantity 8 gives orange, and
        // available 10 with quantity 8 gives black.
        if (product.availableQuantity <= 0 && GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            applyTextColor(vh, DateUtils.getColor(R.color.RED));
        } else if (product.detail.quantity > product.availableQuantity && GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            applyTextColor(vh, DateUtils.getColor(R.color.OGRANGE));
        } else {
            applyTextColor(vh, DateUtils.getColor(R.color.BLACK));
            // Only in the black case does the product code take the link color over the black set
            // just above.
            vh.tvProductCode.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        }


        //set background color default - selectd
        if (sale.productCode.equals(product.productCode)) {
            // A matching row gets the selected background, and every other row is set back to
            // white so a recycled row drops an old highlight.
            applyBackgroundColor(vh, BitmapUtil.getColor2(R.color.BG_ITEM_SELECT));
        } else {
            applyBackgroundColor(vh, BitmapUtil.getColor2(R.color.WHITE));
        }

        return convertView;
    }

    public static class ViewHolder {
        View rootView;
        TextView tvIndex;
        TextView tvProductCode;
        TextView tvProductName;
        TextView tvStock;
        TextView tvNumberPromotion;
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard of the hosting activity; this is skipped when no context is held.
        if (context != null) {
            ViewUtils.hideKeyboard((GlobalBaseActivity) context);
        }
    }

    /**
     * Thay doi mau sac khong co trang thai
     *
     * @param vh
     * @param color
     */
    public void applyTextColor(ViewHolder vh, int color) {
        vh.tvIndex.setTextColor(color);
        vh.tvProductCode.setTextColor(color);
        vh.tvProductName.setTextColor(color);
        // The stock cell is left alone unless the stock flag is 1, the only case in which getView
        // shows it.
        if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            vh.tvStock.setTextColor(color);
        }
        vh.tvNumberPromotion.setTextColor(color);
    }

    /**
     * Thay doi mau background theo trang thai
     *
     * @param vh
     * @param color
     */
    public void applyBackgroundColor(ViewHolder vh, int color) {
        // When AppConfig.isMockEnabled() is true, each text cell is painted separately; otherwise
        // only the row's root view takes the color.
        if (AppConfig.isMockEnabled()) {
            vh.tvIndex.setBackgroundColor(color);
            vh.tvProductCode.setBackgroundColor(color);
            vh.tvProductName.setBackgroundColor(color);
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
                vh.tvStock.setBackgroundColor(color);
            }
            vh.tvNumberPromotion.setBackgroundColor(color);
        } else {
            vh.rootView.setBackgroundColor(color);
        }
    }
}
