/*
 * Adapter for a multi-select spinner: the closed spinner shows one summary text, and each
 * drop-down row is a checkbox. When the list has more than one item, a synthetic "All" row is put
 * at position 0. Checked rows are kept in checkedItems, keyed by adapter position with the All row
 * counted, while allSelected tracks the All box on its own. A checkbox click updates both, redraws
 * the rows and tells the listener the position in the caller's list. getDisplayText,
 * getSelectedCount and getSelectedIds read this same state.
 */
package com.jalrolix.function.supervisor.adapter;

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
import com.jalrolix.function.dto.view.SelectItem;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceSpinnerAdapter extends ArrayAdapter<MultiChoiceSpinnerAdapter.ChoiceItem> {
    public static enum ItemType {
        ALL,
        NORMAL
    }

    public class ChoiceItem {
        public SelectItem item;
        public ItemType type;

        public ChoiceItem(SelectItem item, ItemType type) {
            this.item = item;
            this.type = type;
        }
    }
    public class CheckBoxHolder {
        public CheckBox checkBox;
        public TextView label;

        public CheckBoxHolder(CheckBox checkBox, TextView label) {
            this.checkBox = checkBox;
            this.label = label;
        }
    }

    /**
     * Starts true, and the constructor checks every row through setAllSelected.
     */
    private boolean allSelected = true;
    /**
     * -1 when there is no All row, 0 when there is one.
     */
    private int allPosition = -1;
    /**
     * Keys are adapter positions, so with an All row item i of the caller's list is stored under
     * key i + 1.
     */
    private SparseBooleanArray checkedItems;
    private OnItemChildClickListener listener;

    public MultiChoiceSpinnerAdapter(Context context, List<SelectItem> itemList) {
        super(context, -1, new ArrayList<ChoiceItem>());
        List<ChoiceItem> items = new ArrayList<>();
        // A single item gets no All row; three items give four rows.
        if (itemList != null && itemList.size() > 1) {
            // first position is 'All'
            SelectItem all = new SelectItem();
            all.id = "-1";
            all.name = DateUtils.getString(R.string.TEXT_ALL);
            items.add(new ChoiceItem(all, ItemType.ALL));
            allPosition = 0;
            allSelected = true;
        }
        for (SelectItem staff : itemList) {
            items.add(new ChoiceItem(staff, ItemType.NORMAL));
        }
        this.addAll(items);
        checkedItems = new SparseBooleanArray();
        // Runs after addAll so that getCount covers every row and all of them, All included, start
        // checked.
        this.setAllSelected(allSelected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_spinner, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);

        // Every position shows the same summary text rather than its own item.
        textView.setText(getDisplayText());
            textView.setTextColor(Color.BLACK);
            if (!AppConfig.isMockEnabled()) {
                textView.setTextSize(12);
            }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckBoxHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_select_staff, parent, false);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbCheck);
            // The listener is attached once per inflated row and reads the position from the tag
            // that bindView sets, so a recycled row reports the item it now shows.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ch = (CheckBox) v;
                    int position = (int)v.getTag();
                    if (getItem(position).type == ItemType.ALL) {
                        setAllSelected(ch.isChecked());
                    } else {
                        // Checking a row may turn on allSelected; unchecking one removes that row
                        // and the All key and clears allSelected.
                        if (ch.isChecked()) {
                            checkedItems.put(position, ch.isChecked());
                            updateAllChecked();
                        } else {
                            checkedItems.delete(position);
                            checkedItems.delete(getAllPosition());
                            allSelected = false;
                        }
                    }
                    // Redraws the rows so the All box and the closed summary follow the change.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemChildEvent(toDataPosition(position), null, null, ch.isChecked());
                    }
                }
            });

            holder = new CheckBoxHolder(cb, null);
            convertView.setTag(holder);
        } else {
            holder = (CheckBoxHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * Convert view position to data position
     */
    public int toDataPosition(int position) {
        int all = getAllPosition();
        // Positions after the All row shift down by one: with All at 0, row 3 becomes 2. Position
        // 0 stays 0.
        return all >= 0 && (position > all) ? position - 1 : position;
    }

    /**
     * Set listener for item check event
     */
    public void setSelectionListener(final OnItemChildClickListener listener) {
        this.listener = listener;
    }

    public int getAllPosition() {
        return allPosition;
    }

    public void updateAllChecked() {
        // With an All row this fires once every normal row is checked, for example 3 checked keys
        // out of 4 rows; the All key itself is not added.
        if (checkedItems.size() == getCount() - 1) {
            allSelected = true;
        }
    }

    /**
     * True checks every position, All included; false clears everything.
     */
    private void setAllSelected(boolean isSet) {
        if (isSet) {
            checkedItems.clear();
            for (int i = 0; i < getCount(); i++) {
                checkedItems.put(i, isSet);
            }
        } else {
            checkedItems.clear();
        }
        this.allSelected = isSet;
    }

    private void bindView(int position, CheckBoxHolder holder) {
        ChoiceItem item = getItem(position);
        boolean isChecked = checkedItems.get(position, false);
        if (item != null) {
            SelectItem staff = item.item;
            holder.checkBox.setText(staff.name);
            holder.checkBox.setTag(position);
            // The All box shows allSelected, not a key in checkedItems.
            if (item.type == ItemType.ALL) {
                holder.checkBox.setChecked(allSelected);
            } else {
                holder.checkBox.setChecked(isChecked);
            }
        }
    }

    /**
     * Shows the All text when allSelected, a fixed run of spaces when nothing is checked, and
     * otherwise the checked names joined by ", " in row order; rows 1 and 3 named A and C give "A,
     * C".
     */
    public String getDisplayText() {
        String displayText = "";
        if (allSelected) {
            // all selected, display 'All'
            displayText = DateUtils.getString(R.string.ALL);
        } else {
            // none selected, display blank text
            if (checkedItems.size() == 0) {
                displayText = "                ";
            } else {
                StringBuilder builder = new StringBuilder();

                builder.append("");
                for (int i = 0; i < getCount(); i++) {
                    if (checkedItems.get(i)) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(getItem(i).item.name);
                    }
                }
                displayText = builder.toString();
            }
        }
        return displayText;
    }

    public int getSelectedCount() {
        // When allSelected, the All row is left out of the count: four rows with All give 3.
        int count = allSelected ? getCount() - (getAllPosition() >= 0 ? 1 : 0) : checkedItems.size();
        return count;
    }

    public List<String> getSelectedIds() {
        List<String> items = new ArrayList<>();
        int size = checkedItems.size();
        for (int i = 0; i < size; i++) {
            // Keys come out in ascending order, so ids follow row order, and the All key that
            // setAllSelected(true) adds is skipped.
            ChoiceItem item = getItem(checkedItems.keyAt(i));
            // skip the 'All' entry
            if (item.type == ItemType.NORMAL) {
                items.add(item.item.id);
            }
        }
        return items;
    }
}
