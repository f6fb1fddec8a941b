/*
 * Binds a list of FeedbackDto records to the rows of an AdapterView, reusing inflated rows through
 * a ViewHolder kept in each row's tag. getView fills every cell from the record, then picks text
 * and background colors from feedbackType and from how createDate or doneDate compare with today.
 * It follows one scheme when AppConfig.isMockEnabled() is true and another when it is false. Each
 * cell carries its row position as a tag, so onClick can look the record back up in items and hand
 * it to the PageSelectListener. Binding the last row also asks the listener for more data through
 * onItemSelected3.
 */
package com.jalrolix.function.followproblem;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * One instance is both the adapter and the click listener for every cell, so a click finds its row
 * from the clicked view's tag, not from a captured variable.
 */
public class FollowProblemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing list, held by reference. getCount, getRow and onClick all index into it, so a
     * caller's changes show after notifyDataSetChanged.
     */
    public ArrayList<FeedbackDto> items;
    /**
     * Must be a GlobalBaseActivity, because getView casts it to one to get the layout inflater;
     * any other Context throws ClassCastException on the first inflation.
     */
    protected Context context;
    public int selectedPosition = 0;
    /**
     * Gets row clicks through onItemSelected2 and next-page requests through onItemSelected3.
     */
    public PageSelectListener listener;

    @Override
    public Object getItem(int position) {
        // Returns the same FeedbackDto as getRow; a position out of range throws from
        // ArrayList.get.
        return getRow(position);
    }

    public FollowProblemAdapter(Context context, ArrayList<FeedbackDto> items,
                                PageSelectListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public FeedbackDto getRow(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; the shown code finds rows by
        // position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackDto mView = getRow(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available. The row is inflated, gets the
        // shared row click listener once, and caches its cell lookups in a ViewHolder stored as
        // its tag, so later bindings skip findViewById.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the root's layout_ attributes are not resolved against the list.
            convertView = vi.inflate(R.layout.fo_layout_follow_problem_list_row, null);
            convertView.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
            holder = new ViewHolder();
            holder.row = convertView.findViewById(R.id.row);
            holder.tvStt = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.tvStaffCode = (TextView) convertView.findViewById(R.id.tvStaffCode);
            holder.tvCustomer = (TextView) convertView.findViewById(R.id.tvKH);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
            holder.llDetail = (LinearLayout) convertView.findViewById(R.id.ll_detail);

            holder.tvDoneDate = (TextView) convertView.findViewById(R.id.tvDoneDate);

            // rowView is the inflated root, while row is the child with id row. The non-mock
            // scheme colors row, and the background resource is applied to rowView.
            holder.rowView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every binding in both schemes, so a recycled row never keeps another record's
        // done date; a null or empty doneDate shows the N/A text.
        if (!StringUtils.isNullOrEmpty(mView.doneDate)) {
            holder.tvDoneDate.setText(mView.doneDate);
        } else {
            holder.tvDoneDate.setText(R.string.TEXT_BLANK_N_A);
        }
        // Row numbers start at 1: position 0 shows "1".
        holder.tvStt.setText("" + (position + 1));
        // With the flag on, staff code and name go on two lines, only the first line of content is
        // shown, and colors are applied per cell. Otherwise the else branch joins staff and
        // content in one line and colors the whole row.
        if (AppConfig.isMockEnabled()) {
            // Both staff code and name are needed here; if either is missing the cell is blanked,
            // though the createDate rule further down can rebuild it from the same two fields.
            if (!StringUtils.isNullOrEmpty(mView.staffCode) && !StringUtils.isNullOrEmpty(mView.staffName)) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), 0);
                builder.append("\n" + mView.staffName, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), 0);
                holder.tvStaffCode.setText(builder.build());
            } else {
                holder.tvStaffCode.setText("");
            }
            // Four cases cover every mix of present and empty code and name: code C01 with no name
            // shows C01, and both empty shows N/A.
            if (!StringUtils.isNullOrEmpty(mView.customerCode) && !StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(mView.customerCode + " - " + mView.customerName);
            } else if (!StringUtils.isNullOrEmpty(mView.customerCode) && StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(mView.customerCode);
            } else if (StringUtils.isNullOrEmpty(mView.customerCode) && !StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(mView.customerName);
            } else if (StringUtils.isNullOrEmpty(mView.customerCode) && StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }

            holder.tvType.setText(mView.typeName);
            if (!StringUtils.isNullOrEmpty(mView.content)) {
                // Only the first line is kept: "Broken shelf\nsee photo" shows "Broken shelf". The
                // length check matters because content made only of newlines, such as "\n", splits
                // to an empty array, which leaves content empty.
                String[] contents = mView.content.split("\n");
                String content = "";
                if (contents.length > 0) {
                    content = contents[0];
                }
                // A red leading asterisk marks records whose statusCode string differs from
                // statusValue, e.g. statusCode "0" with statusValue 1; when they match, the plain
                // first line is shown.
                if (!mView.statusCode.equals(String.valueOf(mView.statusValue))) {
                    SpannableBuilder builder = new SpannableBuilder();
                    builder.append("*", BitmapUtil.getColor2(R.color.RED), 0);
                    // The first line turns red only for feedbackType 1 when createDate compares as
                    // -1 against today and doneDate is empty, the same test the row coloring uses
                    // below.
                    if (DateUtils.compareWithToday(mView.createDate, "dd/MM/yyyy") == -1
                            && mView.feedbackType == 1 && StringUtils.isNullOrEmpty(mView.doneDate)) {
                        builder.append(content, BitmapUtil.getColor2(R.color.RED), 0);
                    } else {
                        builder.append(content, BitmapUtil.getColor2(R.color.BLACK), 0);
                    }
                    holder.tvContent.setText(builder.build());
                } else {
                    holder.tvContent.setText(content);
                }
            } else {
                holder.tvContent.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }
            // Links are highlighted, but because linksClickable is off before addLinks, Linkify
            // attaches no link movement method, so taps on the content still reach its click
            // listener.
            holder.tvContent.setLinksClickable(false);
            Linkify.addLinks(holder.tvContent, Linkify.ALL);

            if (!StringUtils.isNullOrEmpty(mView.createDate)) {
                holder.tvCreateDate.setText(mView.createDate);
            } else {
                holder.tvCreateDate.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }
            // Status label and color come only from feedbackType 1, 2 or 3; for any other value
            // tvStatus keeps whatever a recycled row last held.
            if (mView.feedbackType == 1) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
            } else if (mView.feedbackType == 2) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
            } else if (mView.feedbackType == 3) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
            }
            if (AppConfig.isMockEnabled()) {
                // Resets every cell to a white background and default text colors before the rules
                // below override them, so a recycled row does not keep an earlier record's
                // highlighting.
                setBackgroundColors(holder, R.color.WHITE);
                holder.tvStt.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
                holder.tvCustomer.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.tvContent.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.tvType.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.tvCreateDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.tvDoneDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            } else {
                BitmapUtil.setBackgroundResource(holder.rowView, R.drawable.customer_list_row);
            }
            // The first match wins. Type 1 with createDate at -1 and no doneDate rebuilds the
            // staff text and reddens the content. Type 2 with doneDate at 0 gets the done-today
            // blue. Any type other than 2 and 3 falls to white, since type 2 at 0 is already
            // taken. Type 3, or type 2 with doneDate not at 0, ends gray.
            if (mView.feedbackType == 1 && DateUtils.compareWithToday(mView.createDate, "dd/MM/yyyy") == -1
                    && StringUtils.isNullOrEmpty(mView.doneDate)) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), 0);
                builder.append("\n" + mView.staffName, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), 0);
                holder.tvStaffCode.setText(builder.build());
                setTextColors(holder, R.color.RED);
            } else if (mView.feedbackType == 2
                    && DateUtils.compareWithToday(mView.doneDate, "dd/MM/yyyy") == 0) {
                setBackgroundColors(holder, R.color.COLOR_BLUE_DONE_TODAY);
            } else if (mView.feedbackType != 3 && (mView.feedbackType != 2 || DateUtils.compareWithToday(mView.doneDate, "dd/MM/yyyy") == 0)) {
                setBackgroundColors(holder, R.color.WHITE);
            } else {
                setBackgroundColors(holder, R.color.COLOR_GRAY_DONE);
            }

            // Routes each cell's clicks to onClick, which reads the position tags set after both
            // branches.
            if (AppConfig.isMockEnabled()) {
                holder.tvStt.setOnClickListener(this);
                holder.tvStaffCode.setOnClickListener(this);
                holder.tvCustomer.setOnClickListener(this);
                holder.tvType.setOnClickListener(this);
                holder.tvContent.setOnClickListener(this);
                holder.tvStatus.setOnClickListener(this);
                holder.tvCreateDate.setOnClickListener(this);
                holder.tvDoneDate.setOnClickListener(this);
            }
            if (!AppConfig.isMockEnabled()) {
                holder.llDetail.setTag(Integer.valueOf(position));
                holder.llDetail.setOnClickListener(this);
            }
        } else {
            // Starts from black text, then applies the same three date rules as the flag-on scheme
            // to staff, content and row colors.
            setTextColors(holder, R.color.BLACK);
            // Either code or name is enough here, unlike the flag-on scheme. A missing part is
            // still joined with " - ": an empty name gives "C01 - ", and a null one is
            // concatenated as the text null.
            if (!StringUtils.isNullOrEmpty(mView.staffName) || !StringUtils.isNullOrEmpty(mView.staffCode)) {
                SpannableBuilder builder = new SpannableBuilder();
                if (mView.feedbackType == 1 && DateUtils.compareWithToday(mView.createDate, "dd/MM/yyyy") == -1
                        && StringUtils.isNullOrEmpty(mView.doneDate)) {
                    builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.RED), 0);
                    builder.append(" - " + mView.staffName, BitmapUtil.getColor2(R.color.RED), 0);
                    holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                } else if (mView.feedbackType == 2
                        && DateUtils.compareWithToday(mView.doneDate, "dd/MM/yyyy") == 0) {
                    builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.BLACK), 0);
                    builder.append(" - " + mView.staffName, BitmapUtil.getColor2(R.color.BLACK), 0);
                    holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                } else if (mView.feedbackType != 3
                        && (mView.feedbackType != 2 || DateUtils.compareWithToday(
                        mView.doneDate, "dd/MM/yyyy") == 0)) {
                    builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.BLUE), 0);
                    builder.append(" - " + mView.staffName, BitmapUtil.getColor2(R.color.BLUE), 0);
                    holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                } else {
                    builder.append(mView.staffCode, BitmapUtil.getColor2(R.color.BLACK), 0);
                    builder.append(" - " + mView.staffName, BitmapUtil.getColor2(R.color.BLACK), 0);
                }

                holder.tvStaffCode.setText(mView.staffCode + " - " + mView.staffName);
            } else {
                holder.tvStaffCode.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
            }

            //customerText
            if (!StringUtils.isNullOrEmpty(mView.customerCode) && !StringUtils.isNullOrEmpty(mView.customerName)) {
                // Same four cases as the flag-on scheme, except that when both parts are empty the
                // cell shows the customer label followed by N/A, without changing its visibility.
                holder.tvCustomer.setText(mView.customerCode + " - " + mView.customerName);
                holder.tvCustomer.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isNullOrEmpty(mView.customerCode) && StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(mView.customerCode);
                holder.tvCustomer.setVisibility(View.VISIBLE);
            } else if (StringUtils.isNullOrEmpty(mView.customerCode) && !StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(mView.customerName);
                holder.tvCustomer.setVisibility(View.VISIBLE);
            } else if (StringUtils.isNullOrEmpty(mView.customerCode) && StringUtils.isNullOrEmpty(mView.customerName)) {
                holder.tvCustomer.setText(StringUtils.getString(context, R.string.TEXT_CUSTOMER_COLON) + " N/A");
            }

            holder.tvType.setText(mView.typeName);
            // Here the whole trimmed content is shown, not just its first line, and the cell is
            // hidden with GONE when content is empty.
            if (!StringUtils.isNullOrEmpty(mView.content)) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append("", BitmapUtil.getColor2(R.color.BLACK), 0);
                if (!mView.statusCode.equals(String.valueOf(mView.statusValue))) {
                    builder.append("*", BitmapUtil.getColor2(R.color.RED), 0);
                }
                // Content color follows the row rules: red for the type 1 createDate test,
                // COLOR_USER_NAME for type 2 with doneDate at 0, and black otherwise.
                if (mView.feedbackType == 1 && DateUtils.compareWithToday(mView.createDate, "dd/MM/yyyy") == -1
                        && StringUtils.isNullOrEmpty(mView.doneDate)) {
                    builder.append(mView.content.trim(), BitmapUtil.getColor2(R.color.RED), 0);
                } else if (mView.feedbackType == 2
                        && DateUtils.compareWithToday(mView.doneDate, "dd/MM/yyyy") == 0) {
                    builder.append(mView.content.trim(), BitmapUtil.getColor2(R.color.COLOR_USER_NAME), 0);
                } else {
                    builder.append(mView.content.trim(), BitmapUtil.getColor2(R.color.BLACK), 0);
                }

                holder.tvContent.setText(builder.build());
                holder.tvContent.setVisibility(View.VISIBLE);
            } else {
                holder.tvContent.setText("");
                holder.tvContent.setVisibility(View.GONE);
            }
            holder.tvContent.setLinksClickable(false);
            Linkify.addLinks(holder.tvContent, Linkify.ALL);

            // An empty createDate hides the cell instead of showing N/A; the VISIBLE call brings
            // it back on a recycled row that was hidden before.
            if (!StringUtils.isNullOrEmpty(mView.createDate)) {
                holder.tvCreateDate.setVisibility(View.VISIBLE);
                holder.tvCreateDate.setText(mView.createDate);
            } else {
                holder.tvCreateDate.setText("");
                holder.tvCreateDate.setVisibility(View.GONE);
            }

            if (mView.feedbackType == 1) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
            } else if (mView.feedbackType == 2) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
            } else if (mView.feedbackType == 3) {
                holder.tvStatus.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
                holder.tvStatus.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
            }

            // set background color
            if (mView.feedbackType == 1 && DateUtils.compareWithToday(mView.createDate, "dd/MM/yyyy") == -1
                    && StringUtils.isNullOrEmpty(mView.doneDate)) {
                // Unlike the flag-on scheme, the color is set on the row view as a whole rather
                // than on each cell.
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                setTextColors(holder, R.color.RED);
            } else if (mView.feedbackType == 2
                    && DateUtils.compareWithToday(mView.doneDate, "dd/MM/yyyy") == 0) {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BLUE_DONE_TODAY));
            } else if (mView.feedbackType != 3 && (mView.feedbackType != 2 || DateUtils.compareWithToday(
                    mView.doneDate, "dd/MM/yyyy") == 0)) {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
            } else {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_GRAY_DONE));
            }
            if (AppConfig.isMockEnabled()) {
                holder.tvStt.setOnClickListener(this);
                holder.tvStaffCode.setOnClickListener(this);
                holder.tvCustomer.setOnClickListener(this);
                holder.tvType.setOnClickListener(this);
                holder.tvContent.setOnClickListener(this);
                holder.tvStatus.setOnClickListener(this);
                holder.tvCreateDate.setOnClickListener(this);
                holder.tvDoneDate.setOnClickListener(this);
            }
            // With the flag off, only the detail layout is clickable, and its tag is the position
            // onClick reads.
            if (!AppConfig.isMockEnabled()) {
                holder.llDetail.setTag(Integer.valueOf(position));
                holder.llDetail.setOnClickListener(this);
            }
        }
        // Tags are refreshed on every binding, after either scheme, so a recycled cell never
        // carries an earlier row's position into onClick.
        holder.tvStt.setTag(Integer.valueOf(position));
        holder.tvStaffCode.setTag(Integer.valueOf(position));
        holder.tvCustomer.setTag(Integer.valueOf(position));
        holder.tvType.setTag(Integer.valueOf(position));
        holder.tvContent.setTag(Integer.valueOf(position));
        holder.tvStatus.setTag(Integer.valueOf(position));
        holder.tvCreateDate.setTag(Integer.valueOf(position));
        holder.tvDoneDate.setTag(Integer.valueOf(position));
        // request next page
        if (position >= (getCount() - 1)) {
            // Reached when the last row is bound. getView can run again for that row while
            // scrolling, so onItemSelected3 may be called more than once for the same list.
            if (listener != null) {
                listener.onItemSelected3(null, null);
            }
        }
        return convertView;
    }

    /**
     * Paints only the eight text cells, not row, rowView or llDetail; Resource is a color resource
     * id resolved through BitmapUtil.getColor2.
     */
    private void setBackgroundColors(ViewHolder holder, int Resource) {
        holder.tvStt.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvStaffCode.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvCustomer.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvContent.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvStatus.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvType.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvCreateDate.setBackgroundColor(BitmapUtil.getColor2(Resource));
        holder.tvDoneDate.setBackgroundColor(BitmapUtil.getColor2(Resource));
    }

    /**
     * Only tvContent takes the given color; the other cells get fixed colors. tvStatus is never
     * touched, and tvStt is set only when the flag is on.
     */
    private void setTextColors(ViewHolder holder, int Resource) {
        if (AppConfig.isMockEnabled()) {
            holder.tvStt.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        } else {
            holder.tvStaffCode.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        }
        holder.tvCustomer.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.tvContent.setTextColor(BitmapUtil.getColor2(Resource));
        holder.tvType.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.tvCreateDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.tvDoneDate.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
    }

    /**
     * Per-row cache of cell views, created once per inflated row and reused through the row's tag.
     */
    public static class ViewHolder {
        View row;
        TextView tvStt;
        TextView tvStaffCode;
        TextView tvCustomer;
        TextView tvType;
        TextView tvContent;
        TextView tvStatus;
        TextView tvCreateDate;
        View rowView;
        LinearLayout llDetail;
        TextView tvDoneDate;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every cell routed here having the Integer tag set in getView. The
        // position indexes items directly, so items must not shrink between binding and click.
        int position = (Integer) v.getTag();
        // Any of the row's cells, or its detail layout, gives the same result: the clicked record
        // goes to onItemSelected2 with 97 and a null second argument.
        if (v.getId() == R.id.tvStaffCode
                || v.getId() == R.id.tvSTT
                || v.getId() == R.id.tvKH
                || v.getId() == R.id.tvType
                || v.getId() == R.id.tvContent
                || v.getId() == R.id.tvStatus
                || v.getId() == R.id.tvCreateDate
                || v.getId() == R.id.ll_detail || v.getId() == R.id.tvDoneDate) {
            listener.onItemSelected2(97,
                    null, items.get(position));
        }
    }

}
