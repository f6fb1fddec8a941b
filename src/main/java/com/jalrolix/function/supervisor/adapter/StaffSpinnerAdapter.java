/*
 * Adapter for a staff multi-select spinner: the closed spinner shows a summary, and each drop-down
 * row is a checkbox. With more than one staff, a synthetic "All staff" row sits at position 0.
 * Checked rows live in checkedItems, keyed by adapter position, and the All box follows
 * allSelected. The caller chooses the starting state and the text shown when nothing is checked. A
 * target object set through setTarget is passed to the listener on every check change, and
 * selectItem checks one staff from code.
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
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.view.SpinnerItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class StaffSpinnerAdapter extends ArrayAdapter<StaffSpinnerAdapter.StaffItem> {
    public enum ItemType {
        ALL,
        NORMAL
    }

    public class StaffItem {
        public SpinnerItem staff;
        public ItemType type;

        public StaffItem(SpinnerItem staff, ItemType type) {
            this.staff = staff;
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

    private boolean allSelected = true;
    private int allPosition = -1;
    private String emptyText;
    private SparseBooleanArray checkedItems;
    /**
     * Id given to the synthetic All row.
     */
    private final String allValue = "-1";
    private OnItemChildClickListener listener;
    /**
     * Passed unchanged as the third argument of each listener call.
     */
    private Object target;

    public StaffSpinnerAdapter(Context context, List<SpinnerItem> staffList, String emptyText, boolean isAllSelected) {
        super(context, -1, new ArrayList<StaffItem>());
        // Applied by setAllSelected only after the rows are added: true checks every row, All
        // included; false leaves none checked.
        this.allSelected = isAllSelected;
        this.emptyText = emptyText;
        List<StaffItem> items = new ArrayList<>();
        // A single staff gets no All row; three staff give four rows.
        if (staffList != null && staffList.size() > 1) {
            // first position is 'All'
            SpinnerItem all = new SpinnerItem();
            all.id = allValue;
            all.name = DateUtils.getString(R.string.TEXT_ALL_STAFF);
            items.add(new StaffItem(all, ItemType.ALL));
            allPosition = 0;
        }
        for (SpinnerItem staff : staffList) {
            items.add(new StaffItem(staff, ItemType.NORMAL));
        }
        this.addAll(items);
        checkedItems = new SparseBooleanArray();
        this.setAllSelected(allSelected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_spinner, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // With nothing selected, the placeholder keeps the layout's own colour and size; otherwise
        // the text is black at size 14 on both branches.
        if (getSelectedCount() <= 0) {
            textView.setText(getDisplayText());
        } else {
            textView.setTextColor(Color.BLACK);
            if (!AppConfig.isMockEnabled()) {
                textView.setTextSize(14);
            } else {
                textView.setTextSize(14);
            }
            textView.setText(getDisplayText());
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CheckBoxHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner_select_staff, parent, false);
            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cbCheck);
            // The position comes from the tag that bindView sets, so recycled rows report the
            // staff they now show.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox ch = (CheckBox) v;
                    int position = (int)v.getTag();
                    if (getItem(position).type == ItemType.ALL) {
                        setAllSelected(ch.isChecked());
                    } else {
                        // Checking a row may turn on allSelected; unchecking removes that row and
                        // the All key and clears allSelected.
                        if (ch.isChecked()) {
                            checkedItems.put(position, ch.isChecked());
                            updateAllChecked();
                        } else {
                            checkedItems.delete(position);
                            checkedItems.delete(getAllPosition());
                            allSelected = false;
                        }
                    }
                    notifyDataSetChanged();
                    if (listener != null) {
                        // Tells the listener the data position, the stored target and the new
                        // checked state.
                        listener.onItemChildEvent(toDataPosition(position), null, target, ch.isChecked());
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
        // Whenever an All row exists every position shifts down by one, so row 2 gives 1 and the
        // All row itself gives -1.
        return getAllPosition() >= 0 ? position - 1 : position;
    }

    /**
     * Set listener for item check event
     */
    public void setSelectionListener(final OnItemChildClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set target data
     */
    public void setTarget(ExtraAttribute object) {
        this.target = object;
    }

    public int getAllPosition() {
        return allPosition;
    }

    public void updateAllChecked() {
        // With an All row this fires once every staff row is checked, for example 3 of 4 rows; the
        // All key itself is not added.
        if (checkedItems.size() == getCount() - 1) {
            allSelected = true;
        }
    }

    /**
     * Public here, so callers can check or clear everything; true puts every position, All
     * included.
     */
    public void setAllSelected(boolean isSet) {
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
        StaffItem item = getItem(position);
        boolean isChecked = checkedItems.get(position, false);
        if (item != null) {
            SpinnerItem staff = item.staff;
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
     * Shows the All staff text when allSelected, emptyText when nothing is checked, and otherwise
     * the checked names in row order.
     */
    public String getDisplayText() {
        String displayText = "";
        if (allSelected) {
            displayText = DateUtils.getString(R.string.TEXT_ALL_STAFF);
        } else {
            // none selected, display the placeholder text
            if (checkedItems.size() == 0) {
            displayText = emptyText;
            } else {
                StringBuilder builder = new StringBuilder();

                builder.append("");
                // Each name is followed by ", " and the last two characters are then removed, so
                // names A and B give "A, B, " and then "A, B"; any exception is only logged.
                for (int i = 0; i < getCount(); i++) {
                    if (checkedItems.get(i)) {
                        builder.append(getItem(i).staff.name).append(", ");
                    }
                }
                try {
                    if (builder.toString().length() > 1) {
                        builder.deleteCharAt(builder.length() - 1);
                        builder.deleteCharAt(builder.length() - 1);
                    }
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
                displayText = builder.toString();
            }
        }
        return displayText;
    }

    public int getSelectedCount() {
        // When allSelected the All row is counted too, so three staff plus All give 4.
        int count = allSelected ? getCount() : checkedItems.size();
        return count;
    }

    public List<String> getSelectedIds() {
        List<String> items = new ArrayList<>();
        int size = checkedItems.size();
        for (int i = 0; i < size; i++) {
            // Keys come out in ascending order, so ids follow row order, and the All key is
            // skipped.
            StaffItem item = getItem(checkedItems.keyAt(i));
            // skip the 'All' entry
            if (item.type == ItemType.NORMAL) {
                items.add(item.staff.id);
            }
        }
        return items;
    }

    /**
     * Takes a position in the caller's list: a single row uses it as the key, otherwise it is
     * shifted past the All row, so selectItem(0) with three staff checks key 1 and may then turn
     * on allSelected.
     */
    public void selectItem(int position) {
        if (getCount() == 1) {
            checkedItems.put(position, true);
        } else {
            checkedItems.put(position + 1, true);
            updateAllChecked();
        }
        notifyDataSetChanged();
    }
}
