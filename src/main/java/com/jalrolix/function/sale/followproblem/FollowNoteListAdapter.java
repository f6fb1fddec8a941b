/*
 * Binds feedback rows into a recycled list-row layout. It fills the customer, content, type, date
 * and status text, using N/A fallbacks, and tints each row by its status and dates. getView caches
 * the row's text views in a ViewHolder stored as the view tag, and onClick reads that tag back to
 * hand the bound FeedbackDto to the inherited listener. Paging runs through an ActionCallback:
 * when the last loaded row is bound and more rows exist, getView asks the callback for the next
 * page. Colours are set through two helpers whose targets differ when AppConfig mock mode is on.
 */
package com.jalrolix.function.sale.followproblem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.supervisor.adapter.FollowProblemAdapter;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * List adapter for feedback rows; extends the shared follow-problem adapter and adds paging
 * through pagingCallback, which must be set before the first getView call or paging throws a
 * NullPointerException.
 */
public class FollowNoteListAdapter extends FollowProblemAdapter {
    /**
     * Holds the paging source; getView reads its total size and loading flag each time a row is
     * bound.
     */
    public ActionCallback pagingCallback;

    public FollowNoteListAdapter(Context context,
                                 ArrayList<FeedbackDto> listRows,
                                 PageSelectListener listener) {
        super(context, listRows, listener);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        FeedbackDto item = getRow(index);

        // A null view means no recycled row is available, so the layout is inflated and its views
        // are looked up once and cached; later calls reuse the holder from the tag.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.fo_layout_follow_note_list_row, null);
            holder = new ViewHolder();
            holder.stt = (TextView) view.findViewById(R.id.tvSTT);
            holder.customer = (TextView) view.findViewById(R.id.tvKH);
            holder.type = (TextView) view.findViewById(R.id.tvType);
            holder.content = (TextView) view.findViewById(R.id.tvContent);
            holder.status = (TextView) view.findViewById(R.id.tvStatus);
            holder.remindDate = (TextView) view
                    .findViewById(R.id.tvRemindDate);
            holder.doneDate = (TextView) view.findViewById(R.id.tvDoneDate);

            holder.row = (LinearLayout) view.findViewById(R.id.row);

            // The adapter itself handles row clicks, and onClick depends on the holder tag set on
            // the next line to find the row's item.
            view.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Row numbers are one-based, so index 0 shows "1".
        holder.stt.setText("" + (index + 1));

        if (!StringUtils.isNullOrEmpty(item.userDetail)
                && !StringUtils.isNullOrEmpty(item.userName)) {
            SpannableBuilder builder = new SpannableBuilder();
            int color1 = BitmapUtil
                    .getColor2(R.color.COLOR_USER_NAME);
            builder.append(item.userName, color1,
                    Typeface.NORMAL);
            int color2 = BitmapUtil
                    .getColor2(R.color.BLACK);
            builder.append("\n" + item.userDetail, color2,
                    Typeface.NORMAL);
        }
        // Customer text covers four cases: code and name, code only, name only, and neither. Each
        // missing part is replaced by the N/A string, so code "C01" with an empty name gives the
        // customer label, a space, "C01 - " and then the N/A text.
        if (!StringUtils.isNullOrEmpty(item.customerCode)
                && !StringUtils.isNullOrEmpty(item.customerName)) {// Filled
            holder.customer.setText(DateUtils
                    .getString(R.string.TEXT_CUSTOMER_COLON)
                    + " "
                    + item.customerCode
                    + " - "
                    + item.customerName);
        } else if (!StringUtils
                .isNullOrEmpty(item.customerCode)
                && StringUtils.isNullOrEmpty(item.customerName)) {// name missing
            holder.customer.setText(DateUtils
                    .getString(R.string.TEXT_CUSTOMER_COLON)
                    + " "
                    + item.customerCode
                    + " - "
                    + DateUtils.getString(R.string.TEXT_BLANK_N_A));
        } else if (StringUtils
                .isNullOrEmpty(item.customerCode)
                && !StringUtils.isNullOrEmpty(item.customerName)) {// code missing
            holder.customer.setText(DateUtils
                    .getString(R.string.TEXT_CUSTOMER_COLON)
                    + " "
                    + DateUtils
                    .getString(R.string.TEXT_BLANK_N_A)
                    + " - " + item.customerName);
        } else {// both missing
            holder.customer.setText(DateUtils
                    .getString(R.string.TEXT_CUSTOMER_COLON)
                    + " "
                    + DateUtils.getString(R.string.TEXT_BLANK_N_A));
        }
        if (!StringUtils.isNullOrEmpty(item.content)) {
            holder.content.setText(item.content);
        } else {
            holder.content.setText(DateUtils
                    .getString(R.string.TEXT_BLANK_N_A));
        }

        holder.type.setText(item.typeName);

        if (!StringUtils.isNullOrEmpty(item.remindDate)) {
            holder.remindDate.setText(item.remindDate);
        } else {
            holder.remindDate
                    .setText(R.string.TEXT_BLANK_N_A);
        }
        if (!StringUtils.isNullOrEmpty(item.doneDate)) {
            holder.doneDate.setText(item.doneDate);
        } else {
            holder.doneDate
                    .setText(R.string.TEXT_BLANK_N_A);
        }
        // Only status values 1, 2 and 3 set a label here.
        if (item.status == 1) {
            holder.status.setText(StringUtils.getString(
                    context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
        } else if (item.status == 2) {
            holder.status
                    .setText(StringUtils
                            .getString(context,
                                    R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
        } else if (item.status == 3) {
            holder.status
                    .setText(StringUtils
                            .getString(context,
                                    R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
        }

        // next page
        if (pagingCallback.getTotalSize() > getCount()
                && !pagingCallback.isLoading()
                && getCount() - 1 == index) {
            // Fires only when three things hold: the last loaded row is being bound, the callback
            // reports more rows than are loaded, and no load is running. For example, a total of
            // 45 with 20 loaded asks for more at index 19, and requests stop once all 45 are
            // loaded. The loading check keeps repeated binds of that row from starting overlapping
            // loads.
            pagingCallback.loadNextPage();
        }

        // Defaults are reset on every bind because a recycled view still carries the previous
        // row's colours. They also stay in place if the date checks below throw.
        setTextColors(holder,
                BitmapUtil.getColor2(R.color.BLACK));
        setRowBackground(holder,
                BitmapUtil.getColor2(R.color.WHITE));
        // highlight the row by status and dates
        try {
            // Status 3 gets the grey background, and so does status 2 when its done date is not
            // today per compareWithToday. Status 2 done today gets blue. Status 1 whose remind
            // date compares as -1 gets red content text instead of a new background. Dates are
            // parsed as dd/MM/yyyy, and any exception is logged and leaves the defaults.
            if (item.status == 3
                    || (item.status == 2 && DateUtils.compareWithToday(
                    item.doneDate, "dd/MM/yyyy") != 0)) {

                setRowBackground(holder,
                        BitmapUtil.getColor2(R.color.COLOR_GRAY_DONE));

            } else if (item.status == 2
                    && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0) {
                setRowBackground(holder, BitmapUtil.getColor2(R.color.COLOR_BLUE_DONE_TODAY));

            } else if (item.status == 1
                    && DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1) {
                setTextColors(holder, BitmapUtil.getColor2(R.color.RED));

            } else {
                setRowBackground(holder, BitmapUtil.getColor2(R.color.WHITE));
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }

        // Refreshed on every bind so a recycled view's click reports the item it currently shows,
        // not an earlier one.
        holder.item = item;

        return view;
    }

    /**
     * In mock mode the number cell is painted but the row container is not. Otherwise the
     * container is painted and the number cell keeps its own background.
     */
    private void setRowBackground(ViewHolder holder, int color) {
        if (AppConfig.isMockEnabled()) {
            holder.stt.setBackgroundColor(color);
            holder.customer.setBackgroundColor(color);
            holder.remindDate.setBackgroundColor(color);
            holder.content.setBackgroundColor(color);
            holder.status.setBackgroundColor(color);
            holder.type.setBackgroundColor(color);
            holder.doneDate.setBackgroundColor(color);
        } else {
            holder.customer.setBackgroundColor(color);
            holder.remindDate.setBackgroundColor(color);
            holder.content.setBackgroundColor(color);
            holder.status.setBackgroundColor(color);
            holder.type.setBackgroundColor(color);
            holder.doneDate.setBackgroundColor(color);
            holder.row.setBackgroundColor(color);
        }
    }

    /**
     * Only the content text takes the given colour. In mock mode the type text is also set to the
     * button colour, whatever the argument.
     */
    private void setTextColors(ViewHolder holder, int color) {
        if (AppConfig.isMockEnabled()) {
            holder.content.setTextColor(color);
            int color2 = BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON);
            holder.type.setTextColor(color2);
        } else {
            holder.content.setTextColor(color);
        }
    }

    /**
     * Caches a row's views and its bound item so rebinding and clicks avoid repeated findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView stt;
        TextView customer;
        TextView type;
        TextView content;
        TextView status;
        TextView remindDate;
        TextView doneDate;
        FeedbackDto item;
        LinearLayout row;
    }

    /**
     * Supplies the three values getView checks before asking for another page.
     */
    public interface ActionCallback {
        void loadNextPage();

        int getTotalSize();

        boolean isLoading();
    }

    @Override
    public void onClick(View view) {
        // The tag is the holder set at inflation, so this handler works only for views created by
        // getView.
        ViewHolder holder = (ViewHolder) view.getTag();
        FeedbackDto item = holder.item;

        if (item != null && item instanceof FeedbackDto) {
            // Passes the fixed action code 131, the clicked view and its feedback item to the
            // inherited listener.
            listener.onItemSelected2(131, view, item);
        }
    }

}
