/*
 * A TableRow that inflates the feedback row layout into itself, keeps references to its cells, and
 * fills them from a FeedbackDto in bind. A tap on the inner row calls ViewUtils.hideKeyboard; bind
 * only writes text and status colours and routes no clicks to any listener.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.utils.StringUtils;

/**
 * Acts as the click listener for its inner row only; the stored context must be a
 * GlobalBaseActivity by the time that row is tapped.
 */
public class FollowProblemRowView extends TableRow
        implements View.OnClickListener {
    Context context;
    private View contentView;
    private TableRow rowLayout;
    private TextView sttText;
    private TextView staffCodeText;
    private TextView customerText;
    private TextView typeText;
    private TextView contentText;
    private TextView statusText;
    private TextView createDateText;
    private CheckBox noteCheckBox;
    public RelativeLayout noteLayout;
    FeedbackDto item;

    public FollowProblemRowView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this row as the root attaches the layout's views under it, so the lookups below
        // search that tree.
        this.contentView = inflater.inflate(
                R.layout.fo_layout_follow_problem_list_row, this);

        this.rowLayout = (TableRow) this.contentView.findViewById(R.id.row);
        this.rowLayout.setOnClickListener(this);

        sttText = (TextView) this.contentView.findViewById(R.id.tvSTT);
        staffCodeText = (TextView) this.contentView.findViewById(R.id.tvStaffCode);
        customerText = (TextView) this.contentView.findViewById(R.id.tvKH);
        typeText = (TextView) this.contentView.findViewById(R.id.tvType);
        contentText = (TextView) this.contentView.findViewById(R.id.tvContent);
        statusText = (TextView) this.contentView.findViewById(R.id.tvStatus);
        createDateText = (TextView) this.contentView.findViewById(R.id.tvCreateDate);
        noteCheckBox = (CheckBox) this.contentView.findViewById(R.id.cbNote);
        noteLayout = (RelativeLayout) this.contentView.findViewById(R.id.rlNote);
    }

    @Override
    public void onClick(View v) {
        // Only the inner row is registered, so any other view reaching this handler does nothing;
        // a null context skips the call.
        if (v == this.rowLayout) {
            if (context != null) {
                ViewUtils.hideKeyboard((GlobalBaseActivity) context);
            }
        }
    }

    /**
     * Fields not covered by a condition keep earlier text when this view is bound again; staff and
     * content are left unchanged when their values are empty, and the status when it is not 1, 2
     * or 3, as in the adapter.
     */
    public void bind(FeedbackDto item, int pos) {
        this.item = item;

        // The number is shown exactly as passed, so the caller decides whether rows start at 0 or
        // 1.
        sttText.setText(pos + "");
        // The code appears above the name, the code in COLOR_USER_NAME and the name in black.
        if (StringUtils.isNullOrEmpty(item.staffName) == false &&
                StringUtils.isNullOrEmpty(item.staffCode) == false) {
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(item.staffCode, BitmapUtil.getColor2(R.color.COLOR_USER_NAME), Typeface.NORMAL);
            builder.append("\n" + item.staffName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            staffCodeText.setText(builder.build());
        }

        // N/A appears only when both customer parts are empty; otherwise both are joined with " -
        // " as they stand.
        if (StringUtils.isNullOrEmpty(item.customerCode) && StringUtils.isNullOrEmpty(item.customerName)) {
            customerText.setText(R.string.TEXT_BLANK_N_A);
        } else {
            customerText.setText(item.customerCode + " - " + item.customerName);
        }
        typeText.setText(item.typeName);
        if (item.status == 1) {
            statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
            statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
        } else if (item.status == 2) {
            statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
            statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
        } else if (item.status == 3) {
            statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
            statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
        }

        // Shows the first line of the trimmed content: "  a\nb " trims to "a\nb", the newline sits
        // at index 1, and "a" remains. After the trim the text cannot begin with a newline, so
        // pos2 is either -1, which keeps the whole text, or at least 1.
        if (StringUtils.isNullOrEmpty(item.content) == false) {
            String tmp = item.content.trim();
            int pos2 = tmp.indexOf('\n');
            String contentN = tmp;
            if (pos2 > 0) {
                contentN = tmp.substring(0, pos2);
            }
            contentText.setText(contentN);
        }
        // This view's date cell shows createDate, while the adapter fills the same cell from
        // remindDate.
        createDateText.setText(item.createDate);
    }

}
