/*
 * Spinner adapter for picking several SpinnerItem entries, with a leading "all" row when there is
 * more than one entry. Selection lives in checkedItems, keyed by adapter position, together with
 * the allSelected flag. Dropdown rows are checkboxes whose clicks change that state and report to
 * the listener. The closed spinner shows one summary built from the same state.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.listener.OnItemChildClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.view.SpinnerItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class StaffSelectAdapter extends ArrayAdapter<StaffSelectAdapter.SelectItem> {

	/**
	 * Drives both the "all" row's checkbox and the summary text, independently of whether
	 * checkedItems holds position 0.
	 */
	private boolean allSelected = true;
    /**
     * 0 when the "all" row exists, -1 otherwise. toItemPosition and the uncheck path rely on it.
     */
    private int allItemIndex = -1;
    /**
     * Keys are adapter positions, counting the "all" row. Unchecking deletes a key, so stored
     * values are true.
     */
    private SparseBooleanArray checkedItems;
    private String defaultText;

	private final String allValue = "-1";
    /**
     * Passed back unchanged to the listener on every checkbox click.
     */
    private Object filterData;
    private OnItemChildClickListener listener;

    /**
     * content must not be null, since the loop reads it unconditionally. Example: three staff give
     * four rows with "all" at 0, while one staff gives a single row and allItemIndex -1.
     * setAllChecked runs after addAll so getCount covers every row.
     */
    public StaffSelectAdapter(Context context, List<SpinnerItem> content, String defaultText, boolean allSelected) {
        super(context, -1, new ArrayList<StaffSelectAdapter.SelectItem>());
        this.allSelected = allSelected;
        this.defaultText = defaultText;

        List<SelectItem> items = new ArrayList<>();

        // with more than one entry an "all" item is put first
        if (content != null && content.size() > 1) {
            SpinnerItem allItem = new SpinnerItem();
            allItem.id = allValue;
            allItem.name = DateUtils.getString(R.string.ALL);
            items.add(new SelectItem(allItem, ItemType.ALL));
            allItemIndex = 0;
        }
        for (SpinnerItem item : content) {
            items.add(new SelectItem(item, ItemType.NORMAL));
        }
        this.addAll(items);
        checkedItems = new SparseBooleanArray();
        setAllChecked(this.allSelected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_spinner, parent, false);
        }
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(getDisplayText());
        textView.setTextColor(Color.BLACK);
        if (!AppConfig.isMockEnabled()) {
            textView.setTextSize(14.f);
        } else {
            textView.setTextSize(14.f);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_select_staff, parent, false);

            final CheckBox checkBox = convertView.findViewById(R.id.cbCheck);
            // One listener is created per inflated row. It reads the position from the tag set in
            // bindView, because a recycled row can show a different position.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    int position = (int) v.getTag();

                    if (getItem(position).type == ItemType.ALL) {
                        setAllChecked(checkBox.isChecked());
                    } else {
                        if (checkBox.isChecked()) {
                            checkedItems.put(position, checkBox.isChecked());
                            updateAllChecked();
                        } else {
                            // Unchecking any entry also clears the "all" key and flag. When there
                            // is no "all" row, delete(-1) does nothing.
                            checkedItems.delete(position);
                            checkedItems.delete(getAllPosition());
                            allSelected = false;
                        }
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        // The listener receives the position within content, with the "all" row
                        // removed, so the "all" row reports -1.
                        listener.onItemChildEvent(toItemPosition(position), null, filterData, checkBox.isChecked());
                    }
                }
            });
            viewHolder = new ViewHolder(checkBox, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindView(position, viewHolder);
        return convertView;
    }

    public int toItemPosition(int position) {
        // Example: with an "all" row, adapter position 2 maps to content index 1.
        return getAllPosition() >= 0 ? position - 1 : position;
    }

    public void setListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public void setFilterData(ExtraAttribute filterData) {
        this.filterData = filterData;
    }

    public int getAllPosition() {
        return allItemIndex;
    }

    public void updateAllChecked() {
        // Example: four rows means three normal rows, and all three checked makes size 3, so
        // allSelected becomes true. It never resets the flag to false.
        if (checkedItems.size() == getCount() - 1) {
            allSelected = true;
        }
    }

    private void setAllChecked(boolean isChecked) {
        if (isChecked) {
            checkedItems.clear();
            for (int i = 0; i < getCount(); i++) {
                checkedItems.put(i, true);
            }
        } else {
            checkedItems.clear();
        }
        allSelected = isChecked;
    }

    private void bindView(int position, ViewHolder viewHolder) {
        SelectItem item = getItem(position);
        boolean isChecked = checkedItems.get(position, false);
        if (item != null) {
            viewHolder.checkBox.setText(item.item.name);
            viewHolder.checkBox.setTag(position);
            // The "all" row follows allSelected, while other rows follow checkedItems.
            if (item.type == ItemType.ALL) {
                viewHolder.checkBox.setChecked(allSelected);
            } else {
                viewHolder.checkBox.setChecked(isChecked);
            }
        }
    }

    public String getDisplayText() {
        if (allSelected) {
            return DateUtils.getString(R.string.ALL);
        } else if (checkedItems.size() == 0) {
            return defaultText;
        } else {
            // Example: Ann and Bo checked give "Ann, Bo, ", and the two deletes strip the trailing
            // ", ".
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < getCount(); i++) {
                if (checkedItems.get(i)) {
                    sb.append(getItem(i).item.name).append(", ");
                }
            }
            try {
                if (sb.toString().length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    sb.deleteCharAt(sb.length() - 1);
                }
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            }

            return sb.toString();
        }
    }

    public int getSelectedCount() {
        // When allSelected is true this returns getCount, which includes the "all" row: three
        // staff give 4.
        return allSelected ? getCount() : checkedItems.size();
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();

        int size = checkedItems.size();
        for (int i = 0; i < size; i++) {
            // Keys are walked in ascending order. Only NORMAL rows give ids, so the "all" row's
            // "-1" is never returned.
            SelectItem staffSaleItem = getItem(checkedItems.keyAt(i));
            if (staffSaleItem.type == ItemType.NORMAL) {
                ids.add(staffSaleItem.item.id);
            }
        }
        return ids;
    }

    public void selectPosition(int position) {
        // position is a content index. With a single row there is no "all" row to skip, otherwise
        // the index is shifted by one.
        if (getCount() == 1) {
            checkedItems.put(position, true);
        } else {
            checkedItems.put(position+1, true);
            updateAllChecked();
        }
        notifyDataSetChanged();
    }

    public enum ItemType {
        ALL, NORMAL
    }

    public class ViewHolder {
        public CheckBox checkBox;
        public TextView textView;

        public ViewHolder(CheckBox checkBox, TextView textView) {
            this.checkBox = checkBox;
            this.textView = textView;
        }
    }

    public class SelectItem {
        public SpinnerItem item;
        public ItemType type;

        public SelectItem(SpinnerItem item, ItemType type) {
            this.item = item;
            this.type = type;
        }
    }
}
