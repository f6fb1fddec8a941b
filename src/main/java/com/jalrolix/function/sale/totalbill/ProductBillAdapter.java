/*
 * Renders each BillProductItem of a product bill list as a row, reusing inflated rows through a
 * ViewHolder kept in the view's tag. Each row shows a 1-based sequence number and the amount,
 * followed by the currency outside mock mode. It also shows the conversion factor, code, name,
 * category and the pre-sale and van-sale quantities, with placeholder strings for empty values.
 * The hidePrice flag, which the owning fragment sets from the loaded data, decides whether the
 * pre-sale column shows a quantity summary. Binding the last row calls the fragment's
 * onItemSelected3, which the fragment uses to ask for the next page.
 */
package com.jalrolix.function.sale.totalbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.BillProductItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ProductBillAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Fragment told when the last row is bound; a null listener just skips that call.
     */
    private final TotalBillListFragment listener;
    private final Context context;
    /**
     * The list given to the constructor is also the list handed to ArrayAdapter, so super.clear()
     * and addAll act on the same list that getCount and getItemAt read.
     */
    private final ArrayList<BillProductItem> items;
    /**
     * Starts false; when true, the quantity-summary replacement in getView is skipped.
     */
    private boolean hidePrice;

    public ProductBillAdapter(Context context, int textViewResourceId,
                              ArrayList<BillProductItem> objects, TotalBillListFragment listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reads the list directly, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public BillProductItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public void clear() {
        super.clear();
        notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final BillProductItem row = getItemAt(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in; a recycled row gets its
        // cached holder from the tag set below.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.tb_layout_total_bill_row, null);
            // stt = row position+1
            v.setOnClickListener(this);
            holder.stt = (TextView) v.findViewById(R.id.tvSTT);
            holder.productCode = (TextView) v.findViewById(R.id.tvMaHang);
            holder.productName = (TextView) v.findViewById(R.id.tvTenHang);
            holder.conversion = (TextView) v.findViewById(R.id.tvConvfact);
            holder.category = (TextView) v.findViewById(R.id.tvNganhHang);
            holder.amount = (TextView) v.findViewById(R.id.tvAmount);
            holder.preSaleQuantity = (TextView) v
                    .findViewById(R.id.tvQuantityPreSale);
            holder.vanSaleQuantity = (TextView) v
                    .findViewById(R.id.tvQuantityVanSale);

            // The secondary quantity labels are looked up only outside mock mode, so in mock mode
            // they stay null and their later use is guarded by the same check.
            if (!AppConfig.isMockEnabled()) {
                holder.preSaleQuantity1 = (TextView) v
                        .findViewById(R.id.tvQuantityPreSale1);
                holder.vanSaleQuantity1 = (TextView) v
                        .findViewById(R.id.tvQuantityVanSale1);
            }

            holder.price = (TextView) v.findViewById(R.id.tvPrice1);

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (AppConfig.isMockEnabled()) {
            // The sequence number is 1-based: position 0 shows 1.
            holder.stt.setText(String.valueOf(position + 1));
        } else {
            holder.stt.setText(String.valueOf(position + 1));
        }
        if (AppConfig.isMockEnabled()) {
            holder.amount.setText(DateUtils.formatNumber(row.getAmount(), "f"));
        } else {
            // The formatted amount is followed by a space and the currency from GlobalInfo.
            holder.amount.setText(DateUtils.formatNumber(
                    row.getAmount(), "f")
                    + " "
                    + GlobalInfo.getInstance().getCurrency());
            // The price label is set only when the layout holds that view.
            if (holder.price != null) {
                holder.price.setText(StringUtils.getString(context,
                        R.string.TEXT_HEADER_PRODUCT_PRICE_PACKAGE)
                        + "(" + GlobalInfo.getInstance().getCurrency() + "):");
            }
        }
        if (!StringUtils
                .isNullOrEmpty(row.getConvfact() + "")) {
            holder.conversion.setText("" + row.getConvfact());
        } else {
            holder.conversion.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(row.getProductCode())) {
            holder.productCode.setText(row.getProductCode());
        } else {
            holder.productCode.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(row.getProductName())) {
            holder.productName.setText(row.getProductName());
        } else {
            holder.productName.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(row.getCategory())) {
            holder.category.setText(row.getCategory());
        } else {
            holder.category.setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(row.getVanSaleQuantity())) {
            holder.vanSaleQuantity.setText(row.getVanSaleQuantity());
        } else {
            holder.vanSaleQuantity.setText(R.string.TEXT_NA);
        }
        if (!StringUtils.isNullOrEmpty(row.getPreSaleQuantity())) {
            holder.preSaleQuantity.setText(row.getPreSaleQuantity());
        } else {
            holder.preSaleQuantity.setText(R.string.TEXT_NA);
        }

        // The pre-sale column is replaced by the quantity summary only when prices are not hidden
        // and both counts are zero or below. For example, preSaleCount 0 and vanSaleCount 0 with
        // hidePrice false takes this branch, while any positive count makes the van-sale column
        // visible instead.
        if (!hidePrice && row.preSaleCount <= 0 && row.vanSaleCount <= 0) {
            if (!AppConfig.isMockEnabled()) {
                holder.preSaleQuantity1.setText(DateUtils
                        .getString(R.string.TEXT_NUMBER_PRODUCT_PRESALE_COLON));
            }
            holder.preSaleQuantity.setText(row.getQuantitySummary());
        } else {
            holder.vanSaleQuantity.setVisibility(View.VISIBLE);
        }

        // Binding the final row, for example position 19 of 20, asks the fragment for more; the
        // fragment decides whether a next page exists and whether a load is in flight.
        if (position >= getCount() - 1) {
            if (listener != null) {
                listener.onItemSelected3(null, null);
            }
        }

        return v;
    }

    /**
     * Caches the row's views so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView stt, productCode, productName, conversion, preSaleQuantity,
                vanSaleQuantity, amount, price, category,
                preSaleQuantity1, vanSaleQuantity1;
    }

    public boolean isHidePrice() {
        return hidePrice;
    }

    public void setHidePrice(boolean hidePrice) {
        this.hidePrice = hidePrice;
    }

    @Override
    public void onClick(View v) {
        ViewUtils.hideKeyboard(context, v);
    }

}
