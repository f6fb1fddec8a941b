/*
 * Binds a list of CheckRemainItem objects to rows that show an index, code, name and price, two
 * editable quantity fields and a checkbox, and writes every user edit straight back into the item
 * objects. The list passed to the constructor is the same object ArrayAdapter holds and the one
 * this class reads, so the caller's list and the adapter stay in step. getView rebinds recycled
 * rows through CheckRowHolder and swaps text watchers so each edit lands on the current item. When
 * the last row is drawn it asks the listener for more data, and it forwards promotion-icon taps to
 * the listener with the adapter's actionType.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CheckRemainItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class CheckRemainAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * Time of the last forwarded promotion-icon tap, in SystemClock.elapsedRealtime milliseconds;
     * it is shared by all rows, so the five-second gap applies across the whole list, not per row.
     */
    long lastClickTime = 0;
    int counter = 0;
    /**
     * Same list object given to the ArrayAdapter superclass; getCount, getItemAt and addAll all
     * work on it.
     */
    private final ArrayList<CheckRemainItem> items;
    private final CheckRemainListener listener;
    /**
     * Passed unchanged as the first argument of listener.onEvent when a promotion icon is tapped.
     */
    private final int actionType;
    /**
     * Enables or disables only the remain-quantity field, and only when a row is next bound; the
     * suggest field stays editable.
     */
    public boolean editable;

    /**
     * Routes through getItemAt so callers get the CheckRemainItem from items; a position outside
     * 0..getCount()-1 throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Caches one row's views plus the item and position it is bound to; the watchers are kept so
     * the next bind can detach them before attaching new ones.
     */
    class CheckRowHolder {
        TextView sttView;
        TextView codeView;
        TextView nameView;
        TextView descView;
        TextView priceView;
        EditText remainInput;
        EditText suggestInput;
        CheckBox checkBox;
        CheckRemainItem item;
        LinearLayout rowLayout;
        ImageView promoImage;
        int position = 0;
        TextWatcher suggestWatcher;
        TextWatcher remainWatcher;

        public CheckRowHolder() {
            super();
        }
    }

    public CheckRemainAdapter(Context context, int resource,
                              ArrayList<CheckRemainItem> objects, CheckRemainListener listener, int actionType) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.listener = listener;
        this.editable = true;
        this.actionType = actionType;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public CheckRemainItem getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Appends to the shared list without calling notifyDataSetChanged, so the caller must do that
     * for the new rows to appear.
     */
    @Override
    public void addAll(Collection stocks) {
        items.addAll(stocks);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckRemainItem item = getItemAt(position);
        CheckRowHolder holder = null;
        // Views are inflated and looked up only for a new row; a recycled convertView carries its
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = vi.inflate(R.layout.cr_layout_check_remain_list_row,
                    null);
            holder = new CheckRowHolder();

            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cbCheck);
            holder.suggestInput = (EditText) convertView
                    .findViewById(R.id.edSLGoiY);
            holder.remainInput = (EditText) convertView
                    .findViewById(R.id.edSLTon);
            // Both quantity fields get the same hint built from three string resources, the last
            // two joined by a slash.
            DateUtils.setInputHint(holder.suggestInput, DateUtils.getString(R.string.TEXT_INPUT_NUMBER), DateUtils
                    .getString(R.string.TEXT_BUCKET_NUMBER1)
                    + "/" + DateUtils.getString(R.string.TEXT_PACKAGE_NUMBER1));

            DateUtils.setInputHint(holder.remainInput,
                    DateUtils.getString(R.string.TEXT_INPUT_NUMBER), DateUtils
                            .getString(R.string.TEXT_BUCKET_NUMBER1)
                            + "/"
                            + DateUtils.getString(R.string.TEXT_PACKAGE_NUMBER1));
            holder.sttView = (TextView) convertView
                    .findViewById(R.id.tvSTT);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.tvMaMH);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tvTenMH);

            holder.descView = (TextView) convertView
                    .findViewById(R.id.textView1);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.tvDonGia);
            holder.promoImage = (ImageView) convertView
                    .findViewById(R.id.imgCTKM);

            holder.rowLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll);
            convertView.setTag(holder);
        } else {
            holder = (CheckRowHolder) convertView.getTag();
        }
        final CheckRowHolder rowHolder = holder;
        // The holder's item and position are updated before any setText below, so listeners that
        // read rowHolder at that moment already see the new row.
        rowHolder.item = item;
        rowHolder.position = position;
        holder.sttView.setText(String.valueOf(position + 1));
        holder.codeView.setText(item.productCode);
        holder.nameView.setText(item.productName);
        holder.suggestInput.setTag(DateUtils.buildTag("QUANTITY", item.productName));
        holder.remainInput.setTag(DateUtils.buildTag("QUANTITY", item.productName));

        // Detaching the previous watchers before the setText calls keeps the new item's values
        // from being fed through them, and leaves each EditText with one watcher of each kind
        // instead of one more per rebind.
        if (holder.suggestWatcher != null) {
            holder.suggestInput.removeTextChangedListener(holder.suggestWatcher);
        }

        if (holder.remainWatcher != null) {
            holder.remainInput.removeTextChangedListener(holder.remainWatcher);
        }

        // Price mode 1 shows only price; any other mode shows package price and unit price, e.g.
        // packagePrice 120000 and price 10000 give formatNumber(120000) + "/" +
        // formatNumber(10000).
        if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
            holder.priceView.setText(DateUtils.formatNumber(Double.valueOf(item.productInfo.price), "f"));
        } else {
            holder.priceView.setText(DateUtils.formatNumber(Double.valueOf(item.productInfo.packagePrice), "f")
                    + "/" + DateUtils.formatNumber(Double.valueOf(item.productInfo.price), "f"));
        }
        // A suggestion of zero or less leaves the field empty rather than showing 0; otherwise the
        // stored count is formatted with the item's convfact.
        String quantityNext = (item.suggestQuantity > 0) ? DateUtils
                .formatQuantity(Long.valueOf(item.suggestQuantity),
                        item.convfact) : "";

        holder.suggestInput.setText(quantityNext);
        holder.remainInput.setText(item.remainQuantityText);
        // setChecked runs while the previous listener is still attached; that listener writes to
        // rowHolder.item, which already points at the new item, so it only stores the value just
        // read from it.
        holder.checkBox.setChecked(item.checked);
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (buttonView == rowHolder.checkBox) {
                            rowHolder.item.checked = isChecked;
                        }
                    }
                });

        holder.suggestWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each watcher is created for one position; once the holder is rebound to another
                // row, this check keeps it from writing into the new item.
                if (rowHolder.position == position) {
                    // Non-empty text is parsed with the item's convfact into suggestQuantity and
                    // the text is stored re-formatted from that number; clearing the field resets
                    // both to empty and 0.
                    if (!StringUtils.isNullOrEmpty(s.toString())) {
                        rowHolder.item.suggestQuantity = DateUtils.parseQuantity(s
                                .toString().trim(), rowHolder.item.convfact);
                        rowHolder.item.suggestQuantityText = DateUtils
                                .formatQuantity(Long.valueOf(item.suggestQuantity),
                                        item.convfact);
                    } else {
                        rowHolder.item.suggestQuantityText = "";
                        rowHolder.item.suggestQuantity = 0;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.remainWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rules as the suggest watcher, applied to remainQuantity and
                // remainQuantityText; the field is refilled from remainQuantityText on the next
                // bind.
                if (rowHolder.position == position) {
                    if (!StringUtils.isNullOrEmpty(s.toString())) {
                        rowHolder.item.remainQuantity = DateUtils.parseQuantity(s
                                .toString().trim(), rowHolder.item.convfact);
                        rowHolder.item.remainQuantityText = DateUtils
                                .formatQuantity(Long.valueOf(item.remainQuantity),
                                        item.convfact);
                    } else {
                        rowHolder.item.remainQuantityText = "";
                        rowHolder.item.remainQuantity = 0;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // Drawing the last row triggers onLoadMore: with 20 items it fires at position 19, and it
        // fires again each time that row is redrawn.
        if (position >= getCount() - 1) {
            if (listener != null) {
                listener.onLoadMore();
            }
        }
        holder.remainInput.setEnabled(editable);
        // Red text marks items with stock at or below zero only when the stock setting equals 1;
        // in every other case the text is black.
        if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            if (item.stockQuantity <= 0) {
                setRowTextColors(BitmapUtil.getColor2(R.color.RED), holder);
            } else {
                setRowTextColors(BitmapUtil.getColor2(R.color.BLACK), holder);
            }
        } else {
            setRowTextColors(BitmapUtil.getColor2(R.color.BLACK), holder);
        }

        if (item.hasPromotion) {
            holder.promoImage
                    .setVisibility(View.VISIBLE);
        } else {
            holder.promoImage
                    .setVisibility(View.INVISIBLE);
        }

        // Promotion types 0 and 1 hide rowLayout and types 2 and 3 show it; any other value leaves
        // whatever visibility a recycled row had from its previous binding.
        if (GlobalInfo.getInstance().getPromotionType() == 0
                || GlobalInfo.getInstance().getPromotionType() == 1) {
            holder.rowLayout.setVisibility(View.GONE);
        } else if (GlobalInfo.getInstance().getPromotionType() == 3
                                || GlobalInfo.getInstance().getPromotionType() ==2) {
            holder.rowLayout.setVisibility(View.VISIBLE);
        }

        // Watchers are attached only after the initial setText calls, so filling the fields during
        // binding is not treated as a user edit.
        holder.suggestInput
                .addTextChangedListener(holder.suggestWatcher);
        holder.remainInput.addTextChangedListener(holder.remainWatcher);
        // The position is stored on the icon so the click handler looks up the item at tap time.
        holder.promoImage.setTag(position);
        holder.promoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.imgCTKM) {
                    if (listener != null) {
                        // ignore repeated taps within 5 seconds
                        if (SystemClock.elapsedRealtime() - lastClickTime < 5000) {
                            return;
                        }
                        // The timestamp is updated only for taps that pass the gap, so a tap
                        // ignored during the wait does not extend it.
                        lastClickTime = SystemClock.elapsedRealtime();
                        int index = (int) v.getTag();
                        CheckRemainItem stock = getItemAt(index);
                        listener.onEvent(actionType, v, stock);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Colors code, name, price and suggest-quantity text; the remain-quantity field is left with
     * its own color.
     */
    private void setRowTextColors(int color, CheckRowHolder rowHolder) {
        rowHolder.codeView.setTextColor(color);
        rowHolder.nameView.setTextColor(color);
        rowHolder.priceView.setTextColor(color);
        rowHolder.suggestInput.setTextColor(color);
    }
}
