/*
 * Feeds a list of SalesHistory entries to a list view as two kinds of rows: header entries become
 * a bold date line, and other entries become recycled rows with number, product, stock and sales
 * quantities. The adapter owns its item list, which callers replace or extend through setItems and
 * addItems; neither call refreshes the view. Drawing the last row calls back into the
 * SaleHistoryView so the caller can load more entries.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.SalesHistory;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class SalesHistoryAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * list sales history
     */
    private ArrayList<SalesHistory> items = new ArrayList<>();
    /**
     * context
     */
    private Context context;
    /**
     * callback listener
     */
    private SaleHistoryView callback;

    /**
     * constructor
     *
     * @param context  : context
     * @param callback : SaleHistoryView
     */
    public SalesHistoryAdapter(Context context, SaleHistoryView callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        SalesHistory dto = (SalesHistory) getItem(position);
        // The header flag on each entry picks the view: headers get a freshly built view and
        // ignore convertView, while rows go through the recycled path.
        if (this.getItemViewType(position) == TYPE_HEADER) {
            v = getHeaderView(dto);
        } else {
            v = getRowView(position, convertView, dto);
        }
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header and row views in separate recycle pools, so getRowView only
        // ever receives a row view as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SalesHistory dto = (SalesHistory) getItem(position);

        if (dto.header) {
            return TYPE_HEADER;
        }

        return TYPE_ROW;
    }

    private View getRowView(int position, View convertView,
            final SalesHistory item) {
        View v = convertView;
        SalesViewHolder holder;
        if (v == null) {
            LayoutInflater inf = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.layout_sales_history_info_row, null);
            holder = new SalesViewHolder();
            holder.rowView = v;
            holder.numView = (TextView) v.findViewById(R.id.tvNum);
            holder.productView = (TextView) v.findViewById(R.id.tvProduct);
            holder.stockView = (TextView) v.findViewById(R.id.tvStockQuantity);
            holder.stockTitleView = (TextView) v.findViewById(R.id.tvTitStockQuantity);
            holder.salesView = (TextView) v.findViewById(R.id.tvSalesQuantity);
            v.setTag(holder);
        } else {
            holder = (SalesViewHolder) v.getTag();
        }
        // The number comes from the entry's rowNumber, not from the list position, so it does not
        // depend on how many headers sit in the list.
        holder.numView.setText("" + item.rowNumber);
        holder.productView.setText(item.productCode + " - " + item.productName);
        // Both quantities are formatted from the stored counts with the entry's convfact.
        holder.stockView.setText(DateUtils.formatQuantity(
                Long.valueOf(item.stockQuantity), item.convfact));
        holder.salesView.setText(DateUtils.formatQuantity(
                Long.valueOf(item.salesQuantity), item.convfact));
        // Setting value 1 shows the stock quantity; any other value hides both the quantity and
        // its title.
        if(GlobalInfo.getInstance().getCheckInventoryAllowed()==1){
            ViewUtils.setVisible((View) holder.stockView,
                    true);
        }else{
            ViewUtils.setVisible((View) holder.stockView,
                    false);
            ViewUtils.setVisible((View) holder.stockTitleView,
                    false);
        }
        // reaching the last row asks for more data
        if (position >= getCount() - 1 && callback != null) {
            // Both arguments are null, and the call fires every time the last row is bound,
            // including on redraws.
            callback.onItemSelected3(null, null);
        }
        return v;
    }

    private View getHeaderView(final SalesHistory item) {
        View v = null;
        TextView headerView = new TextView(context);
        headerView.setTextColor(DateUtils
                .getColor(R.color.BLACK));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerView.setBackgroundColor(DateUtils
                .getColor(R.color.WHITE));
        // orderDate is read as yyyy-MM-dd and shown as dd/MM/yyyy after the date label.
        headerView.setText(DateUtils
                .getString(R.string.TEXT_DATE)
                + " "
                + DateUtils.convertDateFormat(item.orderDate, "yyyy-MM-dd",
                "dd/MM/yyyy"));

        headerView.setTypeface(null, Typeface.BOLD);
        LinearLayout ll = new LinearLayout(context);
        ll.setBackgroundColor(DateUtils
                .getColor(R.color.WHITE));
        ll.setOrientation(LinearLayout.VERTICAL);
        ImageView spImg = new ImageView(context);
        spImg.setImageDrawable(context.getResources().getDrawable(
                R.drawable.seperator));
        spImg.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Only the text view is added to the vertical container, which is returned as the header
        // row.
        ll.addView(headerView);
        v = ll;
        return v;
    }

    @Override
    public void onClick(View v) {
        if (context != null) {
            ViewUtils.hideKeyboard((GlobalBaseActivity) context);
        }
    }

    /**
     * setRowBackground
     */
    public void setRowBackground(SalesViewHolder rowHolder, int color) {
        // With mock enabled the four cells are painted separately; otherwise the whole row view is
        // painted at once.
        if (AppConfig.isMockEnabled()) {
            rowHolder.numView.setBackgroundColor(color);
            rowHolder.productView.setBackgroundColor(color);
            rowHolder.stockView.setBackgroundColor(color);
            rowHolder.salesView.setBackgroundColor(color);
        } else {
            rowHolder.rowView.setBackgroundColor(color);
        }
    }

    /**
     * addItems
     */
    public void addItems(ArrayList<SalesHistory> items) {
        // Appends without calling notifyDataSetChanged, so the caller must refresh the list.
        this.items.addAll(items);
    }

    /**
     * Returns the live list, so changes made to it change what the adapter shows.
     */
    public ArrayList<SalesHistory> getItems() {
        return items;
    }

    public void setItems(ArrayList<SalesHistory> items) {
        // Replaces the list reference and drops the previous contents; a null list would make
        // getCount throw.
        this.items = items;
    }

    public static class SalesViewHolder {
        View rowView;
        TextView numView;
        TextView productView;
        TextView stockView;
        TextView salesView;
        TextView stockTitleView;
    }

}
