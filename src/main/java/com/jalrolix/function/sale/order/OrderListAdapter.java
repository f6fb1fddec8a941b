/*
 * Binds order rows for an Android list and routes taps on a row's controls back to an
 * OrderActionListener. getView fills a recycled or newly inflated row through a ViewHolder, then
 * picks a status text and a style from the sale order's approved, synState and type values. The
 * style methods set colors and which of the delete and return controls show. onClick reads the row
 * position that getView stored in each control's tag and passes an action code plus the OrderItem
 * to the listener. AppConfig.isMockEnabled() selects between two control layouts, so several
 * holder fields are filled in only one mode.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Collection;
import java.util.List;

public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds the caller's list by reference; addItems and removeItemById change it in place, so the
     * caller sees the same changes.
     */
    public List<OrderItem> items;
    private Context context;
    /**
     * May be null; each callback is guarded, and rows still bind without it.
     */
    private OrderActionListener listener;

    /**
     * In mock mode deleteButton and deleteButtonLayout are never looked up and stay null, and
     * deleteLayout comes from llAction instead of ll_delete_item, which is why mock-mode code
     * checks deleteLayout for null.
     */
    public static class ViewHolder {
        View rowView;
        TextView sttView;
        TextView orderCodeView;
        TextView customerView;
        TextView dateView;
        TextView statusView;
        TextView descriptionView;
        LinearLayout deleteLayout;
        LinearLayout extraLayout;
        Button deleteButton;
        ImageView deleteIcon;
        ImageView returnIcon;
        LinearLayout deleteButtonLayout;
    }

    public OrderListAdapter(Context context, List<OrderItem> items,
                            OrderActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index){
        return items.get(index);
    }

    @Override
    public long getItemId(int index){
        // Returns 0 for every position, so row ids do not tell rows apart; removeItemById matches
        // on getOrderId instead.
        return 0;
    }



    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        final OrderItem item = (OrderItem) getItem(index);
        ViewHolder holder = null;
        // Views are looked up and listeners attached only when no recycled row is passed in; a
        // recycled row brings its holder back through the tag, so every binding step below must
        // overwrite whatever the previous order left on it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mng_order_item, null);
            // The row root gets this adapter as its listener too, so a tap on the row runs onClick
            // and at least hides the keyboard.
            convertView.setOnClickListener(this);
            holder.rowView = convertView;
            holder.sttView = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.orderCodeView = (TextView) convertView.findViewById(R.id.tvSDH);
            holder.orderCodeView.setOnClickListener(this);
            holder.customerView = (TextView) convertView.findViewById(R.id.tvMKH);
            holder.customerView.setOnClickListener(this);
            holder.dateView = (TextView) convertView.findViewById(R.id.tvDay);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvTT);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tvDescript);
            if (AppConfig.isMockEnabled()) {
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.llAction);
            }

            if (AppConfig.isMockEnabled()) {
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.deleteIcon.setOnClickListener(this);

                // icon for returning the order
                holder.returnIcon = (ImageView) convertView.findViewById(R.id.ivReturnOrder);
                holder.returnIcon.setOnClickListener(this);
            } else {
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.deleteIcon.setOnClickListener(this);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
                holder.deleteButton.setOnClickListener(this);
                holder.deleteButtonLayout = (LinearLayout) convertView.findViewById(R.id.llButtonDelete);
                holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete_item);
                holder.deleteLayout.setOnClickListener(this);
                // icon for returning the order
                holder.returnIcon = (ImageView) convertView.findViewById(R.id.ivReturnOrder);
                holder.returnIcon.setOnClickListener(this);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (AppConfig.isMockEnabled()) {
            // The displayed number is one-based, e.g. position 0 shows "1".
            holder.sttView.setText(String.valueOf((index + 1)));
        } else {
            holder.sttView.setText(String.valueOf((index + 1)));
        }

        // Tags are set on every bind, not only at inflation, because a recycled control may have
        // held a different position before.
        holder.orderCodeView.setTag(Integer.valueOf(index));
        holder.orderCodeView.setText(item.saleOrder.orderNumber);

        holder.customerView.setTag(Integer.valueOf(index));
        // Customer label cases: code empty and name present gives the blank text, then " - ", then
        // the name; code "C01" with empty name gives "C01 - " plus the blank text; both empty
        // gives only the blank text; both present gives "C01 - Shop A" after trimming.
        if (item.customer != null) {
            if (StringUtils.isNullOrEmpty(item.customer.customerCode) && !StringUtils.isNullOrEmpty(item.customer.customerName)) {
                holder.customerView.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - "
                        + item.customer.customerName.trim());
            } else if (!StringUtils.isNullOrEmpty(item.customer.customerCode) && StringUtils.isNullOrEmpty(item.customer.customerName)) {
                holder.customerView.setText(item.customer.customerCode.trim() + " - "
                        + DateUtils.getString(R.string.TEXT_BLANK_N_A));
            } else if (StringUtils.isNullOrEmpty(item.customer.customerCode)) {
                holder.customerView.setText(R.string.TEXT_BLANK_N_A);
            } else {
                holder.customerView.setText(item.customer.customerCode.trim() + " - "
                        + item.customer.customerName.trim());
            }
        } else {
            holder.customerView.setText(R.string.TEXT_BLANK_N_A);

        }

        // Reformats the create date from the stored "yyyy-MM-dd HH:mm:ss" pattern to "dd/MM/yyyy"
        // for display.
        holder.dateView.setText(DateUtils.convertDateFormat(item.getCreateDate(),
                "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));

        // The total is formatted the same way whether or not it is positive.
        if (item.getTotal() > 0) {
            holder.statusView
                    .setText(DateUtils.formatNumber(Double.valueOf(item.getTotal()), "f"));
        } else {
            holder.statusView
                    .setText(DateUtils.formatNumber(Double.valueOf(item.getTotal()), "f"));
        }

        // synState is turned into a string and compared against "0" to "4" below.
        String status = String.valueOf(item.saleOrder.synState);

        // Covers approved 0, and approved 1 whose synState is not 2. For example, approved 1 with
        // synState 0 shows "not sent" in the normal style. synState "2" inside this branch can
        // therefore come only with approved 0. synState 3 or 4 gets the wrong style with its
        // delete control.
        if (item.saleOrder.approved == 0 || (item.saleOrder.approved == 1 && !status.equals("2"))) {
            if (status.equals("0")) {
                holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
                styleNormal(holder);
            } else if (status.equals("1")) {
                holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
                styleNormal(holder);
            } else if (status.equals("2")) {
                holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_WAITING_PROCESS));
                styleNormal(holder);
            } else if (status.equals("3")) {
                holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_WRONG));
                styleWrong(holder);

            } else if (status.equals("4")) {
                holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_ORDER_WRONG));
                styleWrong(holder);
            }
        } else if (item.saleOrder.approved == 1 && item.saleOrder.type == 1) {
            holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_SUCCESS) + " "
                    + (StringUtils.isNullOrEmpty(item.getDescription()) ? "" : item.getDescription()));
            styleNormal(holder);

            // successful orders may offer the return order action
            if (GlobalInfo.getInstance().getReturnAllowed() == 1
                    && item.saleOrder.canReturn
                    && !GlobalInfo.getInstance().getCfView().returnLocked
                    && GlobalInfo.getInstance().getCfView().returnEnabled) {
                // Dates are compared as strings, so this relies on orderDate and returnStartDate
                // sharing one sortable format; with "> 0", an order dated exactly at the start
                // date gets no return icon, and an empty start date lifts the date limit.
                if (StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getCfView().returnStartDate) ||
                        !StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getCfView().returnStartDate) &&
                                item.saleOrder.orderDate.compareTo(GlobalInfo.getInstance().getCfView().returnStartDate) > 0) {
                    // Both modes show the return icon the same way; styleNormal has just hidden
                    // it, so only orders passing every check above show it.
                    if (AppConfig.isMockEnabled()) {
                        showReturnIcon(holder);
                    } else {
                        showReturnIcon(holder);
                    }
                }
            }
        } else if (item.saleOrder.approved == 2) {
            // Reject here

            holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_REJECT) + " "
                    + (StringUtils.isNullOrEmpty(item.getDescription()) ? "" : item.getDescription()));
            // approved 2 gets an orange row and the delete control.
            styleRejected(holder);
        } else if (item.saleOrder.approved == 4) {// Overdate
            // approved 4 keeps a white row but colors the status text red and hides all action
            // controls.
            holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_OVERDATE_NOT_APROVE));
            styleOverdue(holder);

        } else if (item.saleOrder.approved == 1 && item.saleOrder.type == 0) {
            // approved 1, synState 2 and type 0 shows the return-order text with the description
            // appended.
            holder.descriptionView.setText(DateUtils.getString(R.string.TEXT_RETURN_ORDER) + " "
                    + (StringUtils.isNullOrEmpty(item.getDescription()) ? "" : item.getDescription()));
            styleNormal(holder);
        }

        // Action controls get the position so onClick can find the item; in mock mode deleteLayout
        // and deleteButton are skipped, since deleteButton is null there.
        if (AppConfig.isMockEnabled()) {
            holder.deleteIcon.setTag(Integer.valueOf(index));
            holder.returnIcon.setTag(Integer.valueOf(index));
        } else {
            holder.deleteIcon.setTag(Integer.valueOf(index));
            holder.deleteLayout.setTag(Integer.valueOf(index));
            holder.deleteButton.setTag(Integer.valueOf(index));
            holder.returnIcon.setTag(Integer.valueOf(index));
        }

        // Fires each time the last position is bound, which can happen more than once as the list
        // scrolls or lays out again, and again for a new last row after addItems.
        if ((index == (getCount() - 1)) && listener != null) {
            listener.onItemSelected3(null, null);
        }

        return convertView;
    }

    /**
     * Return and delete icons are shown one at a time: each helper hides the other.
     */
    private void showReturnIcon(ViewHolder holder) {
        holder.returnIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setVisibility(View.GONE);
    }

    private void showDeleteIcon(ViewHolder holder) {
        holder.returnIcon.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Resets a recycled row to the default look: white background, black status text, link-colored
     * code and customer, and every action control hidden.
     */
    private void styleNormal(ViewHolder holder) {
        setRowBackground(holder, BitmapUtil.getColor2(R.color.WHITE));
        setStatusTextColor(holder, BitmapUtil.getColor2(R.color.BLACK));
        holder.orderCodeView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        holder.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        if (AppConfig.isMockEnabled()) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.returnIcon.setVisibility(View.GONE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.returnIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Red row with the delete control shown; the mock branch checks deleteLayout for null because
     * llAction may not be found there.
     */
    private void styleWrong(ViewHolder holder) {
        setRowBackground(holder, BitmapUtil.getColor2(R.color.RED));
        setStatusTextColor(holder, BitmapUtil.getColor2(R.color.BLACK));
        holder.orderCodeView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        holder.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        if (AppConfig.isMockEnabled()) {
            if (holder.deleteLayout != null) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setVisibility(View.VISIBLE);
            }
            showDeleteIcon(holder);

        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            showDeleteIcon(holder);
        }
    }

    /**
     * Orange row with the delete control; in non-mock mode the delete container is made visible as
     * well.
     */
    private void styleRejected(ViewHolder holder) {
        setRowBackground(holder, BitmapUtil.getColor2(R.color.OGRANGE));
        setStatusTextColor(holder, BitmapUtil.getColor2(R.color.BLACK));
        holder.orderCodeView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        holder.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        if (AppConfig.isMockEnabled()) {
            showDeleteIcon(holder);
        } else {
            holder.deleteLayout.setVisibility(View.VISIBLE);
            showDeleteIcon(holder);
        }
    }

    /**
     * Hides the same controls as styleNormal, differing only in the red status text.
     */
    private void styleOverdue(ViewHolder holder) {
        setRowBackground(holder, BitmapUtil.getColor2(R.color.WHITE));
        setStatusTextColor(holder, BitmapUtil.getColor2(R.color.RED));
        holder.orderCodeView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        holder.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
        if (AppConfig.isMockEnabled()) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.returnIcon.setVisibility(View.GONE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.returnIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the shared list and asks the list to rebind.
     */
    public void addItems(Collection<? extends OrderItem> collection) {
        this.items.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Only the description cell carries the status text color; the order code and customer keep
     * their link color.
     */
    public void setStatusTextColor(ViewHolder holder, int color) {
        holder.descriptionView.setTextColor(color);
    }

    /**
     * In mock mode each cell, plus deleteLayout when found, is painted separately; otherwise the
     * whole row root is painted once.
     */
    public void setRowBackground(ViewHolder holder, int color) {
        if (AppConfig.isMockEnabled()) {
            holder.sttView.setBackgroundColor(color);
            holder.orderCodeView.setBackgroundColor(color);
            holder.customerView.setBackgroundColor(color);
            holder.dateView.setBackgroundColor(color);
            holder.statusView.setBackgroundColor(color);
            holder.descriptionView.setBackgroundColor(color);
            if (holder.deleteLayout != null) {
                holder.deleteLayout.setBackgroundColor(color);
            }
        } else {
            holder.rowView.setBackgroundColor(color);
        }

    }

    /**
     * Hides the keyboard, then picks an action by view id. Codes passed to the listener: 1 for the
     * order code, 2 for the customer, 3 for any of the three delete controls, and 6 for return.
     * Each relies on the Integer tag that getView stored on that control.
     */
    @Override
    public void onClick(View v) {
		/* close keyboard */
        ViewUtils.hideKeyboard(context, v);

        if (v.getId() == R.id.tvSDH) {
            if (listener != null) {
                int index = (Integer) v.getTag();
                listener.onItemSelected2(1, v, items.get(index));

            }
        } else if (v.getId() == R.id.tvMKH) {
            if (listener != null) {
                int index = (Integer) v.getTag();
                listener.onItemSelected2(2, v, items.get(index));

            }

        } else if (v.getId() == R.id.btnDelete || v.getId() == R.id.ivDelete
                || v.getId() == R.id.ll_delete_item) {
            if (listener != null) {
                int index = (Integer) v.getTag();
                listener.onItemSelected2(3, v, items.get(index));

            }
        } else if (v.getId() == R.id.ivReturnOrder) {
            if (listener != null) {
                int index = (Integer) v.getTag();
                // canReturn is read again at tap time, so the return callback is skipped when the
                // item no longer allows it, even if the icon is still visible.
                if (items.get(index).saleOrder.canReturn) {
                    listener.onItemSelected2(6, v, items.get(index));
                }

            }
        }
    }

    /**
     * Removes only the first item whose order id matches, and notifies the list even when nothing
     * matched.
     */
    public void removeItemById(long id) {
        if (items != null) {
            for (OrderItem orderItem : items) {
                if (orderItem.getOrderId() == id) {
                    items.remove(orderItem);
                    // Stopping right after the remove keeps the for-each loop from advancing its
                    // iterator over a list changed under it, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

}
