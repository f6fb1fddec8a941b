/*
 * Binds a list of FeedbackDto records to rows of one row layout for an AdapterView, keeping each
 * row's views in a ViewHolder so recycled rows are refilled instead of inflated again. getView
 * takes one of two paths, chosen by AppConfig.isMockEnabled(). One path shows a short first-line
 * summary and paints backgrounds cell by cell. The other shows labelled text with link styling and
 * colours the whole row. On both paths, status, remind date and done date pick the colours.
 * Clickable cells carry their position as a tag, which onClick turns back into a record for the
 * PageSelectListener, and binding the last row also notifies that listener.
 */
package com.jalrolix.function.supervisor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.control.URLSpanNoUnderline;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener itself, so one instance serves every cell registered in getView; it
 * relies on each such view's tag holding an Integer position.
 */
public class FollowProblemAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied; getCount, getRow and onClick read it on each call, so a
     * position stored in a tag must still be in range when a click arrives.
     */
    public ArrayList<FeedbackDto> items;
    public int selectedPosition = 0;
    /**
     * Receives onItemSelected2 on cell clicks and onItemSelected3 when the last row is bound; only
     * the second call checks it for null.
     */
    public PageSelectListener listener;
    /**
     * Must be a GlobalBaseActivity, because getView casts it to reach the layout inflater; it also
     * resolves the string resources used in row text.
     */
    protected Context context;

    @Override
    public Object getItem(int position) {
        // Returns the same record as getRow; an index outside items throws from ArrayList.get.
        return getRow(position);
    }

    public FollowProblemAdapter(Context context, ArrayList<FeedbackDto> items, PageSelectListener listener) {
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
        return 0;
    }

    /**
     * Fills one row for the record at position and inflates only when convertView is null. Rows
     * are recycled, so any cell the record drives must be written on every call, or text, colours
     * or visibility from an earlier record stay on screen; that is why most cells fall back to the
     * N/A string or empty text instead of being skipped.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FeedbackDto item = getRow(position);

        Log.d("NAME", item.customerCode + " - " + item.customerName);

        ViewHolder holder = null;
        // Inflation and listener wiring happen once per new row; later binds take the holder back
        // from the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fo_layout_follow_problem_list_row, null);
            // On this path the whole row gets DateUtils.ROW_CLICK_LISTENER; on the other path,
            // taps go through the detail views instead.
            if (AppConfig.isMockEnabled()) {
                convertView.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
            }
            holder = new ViewHolder();
            holder.row = convertView.findViewById(R.id.row);
            holder.sttText = (TextView) convertView.findViewById(R.id.tvSTT);
            holder.staffCodeText = (TextView) convertView.findViewById(R.id.tvStaffCode);
            holder.customerText = (TextView) convertView.findViewById(R.id.tvKH);
            holder.typeText = (TextView) convertView.findViewById(R.id.tvType);
            holder.contentText = (TextView) convertView.findViewById(R.id.tvContent);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.createDateText = (TextView) convertView.findViewById(R.id.tvCreateDate);
            holder.doneDateText = (TextView) convertView.findViewById(R.id.tvDoneDate);

            // These cells send taps to onClick, which reads the position tags set at the end of
            // getView.
            if (AppConfig.isMockEnabled()) {
                holder.sttText.setOnClickListener(this);
                holder.staffCodeText.setOnClickListener(this);
                holder.customerText.setOnClickListener(this);
                holder.typeText.setOnClickListener(this);
                holder.contentText.setOnClickListener(this);
                holder.statusText.setOnClickListener(this);
                holder.createDateText.setOnClickListener(this);
            }
            // btnChiTiet and ll_detail are looked up only here, so the holder's detail fields stay
            // null otherwise; the tagging step at the end relies on AppConfig.isMockEnabled()
            // giving the same answer at bind time as it did at inflation.
            if (!AppConfig.isMockEnabled()) {
                holder.detailButton = (Button) convertView.findViewById(R.id.btnChiTiet);
                holder.detailButton.setOnClickListener(this);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
                holder.detailLayout.setOnClickListener(this);
            }
            holder.rootView = convertView;
            // Storing the holder as the tag is what lets the else branch recover it for a recycled
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (AppConfig.isMockEnabled()) {
            // Rows are numbered from 1, so position 0 shows "1".
            holder.sttText.setText(position + 1 + "");
        } else {
            holder.sttText.setText(position + 1 + "");
        }
        // doneDate is shown as given; null or empty shows the N/A string.
        if (StringUtils.isNullOrEmpty(item.doneDate) == false) {
            holder.doneDateText.setText(item.doneDate);
        } else {
            holder.doneDateText.setText(R.string.TEXT_BLANK_N_A);
        }
        // Statuses 1, 2 and 3 each get their own text and colour; any other value leaves both as
        // the recycled view had them.
        if (item.status == 1) {
            holder.statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
            holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
        } else if (item.status == 2) {
            holder.statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
            holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
        } else if (item.status == 3) {
            holder.statusText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
            holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
        }

        // Summary path: each field is cut down to one short value, and backgrounds are set cell by
        // cell through setBackground.
        if (AppConfig.isMockEnabled()) {
            // The staff cell needs both code and name; if either is empty it shows N/A, otherwise
            // the code sits above the name on two lines.
            if (StringUtils.isNullOrEmpty(item.staffName) == false &&
                    StringUtils.isNullOrEmpty(item.staffCode) == false) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(item.staffCode, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), Typeface.NORMAL);
                builder.append("\n" + item.staffName, BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), Typeface.NORMAL);
                holder.staffCodeText.setText(builder.build());
            } else {
                holder.staffCodeText.setText(R.string.TEXT_BLANK_N_A);
            }

            // Each of these three checks overwrites customerText, so only the last one is seen:
            // the customer name, or N/A when the name is empty, whatever the code holds.
            if (StringUtils.isNullOrEmpty(item.customerCode) == false && StringUtils.isNullOrEmpty(item.customerName) == false) {
                holder.customerText.setText(item.customerCode + " - " + item.customerName);
            } else {
                holder.customerText.setText(R.string.TEXT_BLANK_N_A);
            }
            if (StringUtils.isNullOrEmpty(item.customerCode) == false) {
                holder.customerText.setText(item.customerCode);
            } else {
                holder.customerText.setText(R.string.TEXT_BLANK_N_A);
            }
            if (StringUtils.isNullOrEmpty(item.customerName) == false) {
                holder.customerText.setText(item.customerName);
            } else {
                holder.customerText.setText(R.string.TEXT_BLANK_N_A);
            }
            holder.typeText.setText(item.typeName);
            if (StringUtils.isNullOrEmpty(item.content) == false) {
                // Only the first line of the content is shown. Content made only of line breaks
                // splits to an empty array and shows nothing; for "a\nb" the row
                // shows "a".
                String contenArr[] = item.content.split("\n");
                String contentN = "";
                if (contenArr.length > 0) {
                    contentN = contenArr[0];
                }
                // A red asterisk marks records whose createUserId differs from loginStaffId. For
                // example, createUserId 5 with loginStaffId 7 shows "*" before the first line,
                // while equal values show the line as plain, uncoloured text.
                if (item.createUserId != item.loginStaffId) {
                    SpannableBuilder builder = new SpannableBuilder();
                    builder.append("*", BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                    // The first line turns red when status is 1, doneDate is empty and
                    // DateUtils.compareWithToday returns -1 for remindDate read as dd/MM/yyyy. The
                    // same three-part test recurs below for row colours and must stay in step with
                    // this one.
                    if (DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1
                            && item.status == 1 && StringUtils.isNullOrEmpty(item.doneDate)) {
                        builder.append(contentN, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                    } else {
                        builder.append(contentN, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                    }
                    holder.contentText.setText(builder.build());
                } else {
                    holder.contentText.setText(contentN);
                }


            } else {
                holder.contentText.setText("");
            }

            // Linkify scans the content cell's current text and marks recognised links with URL
            // spans.
            holder.contentText.setLinksClickable(false);

            Linkify.addLinks(holder.contentText, Linkify.ALL);


            // On this path the date cell is filled from remindDate, not createDate; an empty
            // remind date leaves it blank.
            if (StringUtils.isNullOrEmpty(item.remindDate) == false) {
                holder.createDateText.setText(item.remindDate);
            } else {
                holder.createDateText.setText("");
            }
            if (AppConfig.isMockEnabled()) {
                // Every cell starts each bind with a white background and black text, so the state
                // checks below only override the cases that differ.
                setBackground(holder, R.color.WHITE);

                holder.sttText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.staffCodeText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.customerText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.contentText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.typeText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
                holder.createDateText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));

            } else {
                BitmapUtil.setBackgroundResource(holder.rootView, R.drawable.customer_list_row);

            }


            // Background by state: status 2 with doneDate today turns blue, and status 3 or status
            // 2 done on another day turns gray. Everything else is white, including the overdue
            // status-1 case, which only turns the content text red.
            if (item.status == 1
                    && DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1
                    && StringUtils.isNullOrEmpty(item.doneDate)) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(item.staffName, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                builder.append("\n" + item.staffCode, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);

                setTextColors(holder, R.color.RED);//truong hop qua hanh

            } else if (item.status == 2
                    && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0) {//Hoan thanh hom nay
                setBackground(holder, R.color.COLOR_BLUE_DONE_TODAY);
                //bien mau nhung hang co trang thai hoan thanh
            } else if (item.status == 3
                    || (item.status == 2 && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0)) {
                setBackground(holder, R.color.COLOR_GRAY_DONE);

            } else {
                setBackground(holder, R.color.WHITE);

            }
        } else {

            // Labelled path: text colours go back to black first, so a recycled row that was red
            // does not carry over; the row background is set at the end of this branch.
            setTextColors(holder, R.color.BLACK);
            // N/A appears only when staff name and code are both empty; otherwise the cell shows
            // "code - name" as plain text.
            if (StringUtils.isNullOrEmpty(item.staffName) &&
                    StringUtils.isNullOrEmpty(item.staffCode)) {
                holder.staffCodeText.setText(R.string.TEXT_BLANK_N_A);
            } else {
                SpannableBuilder builder = new SpannableBuilder();
                if (item.status == 1
                        && DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1
                        && StringUtils.isNullOrEmpty(item.doneDate)) {//qua han
                    builder.append(item.staffCode, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                    builder.append(" - " + item.staffName, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                } else if (item.status == 2
                        && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0) {//hoan thanh hom nay
                    builder.append(item.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                    builder.append(" - " + item.staffName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                } else if (item.status == 3
                        || (item.status == 2
                        && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0)) {//TBHV done hoac hoan thanh hom truoc
                    builder.append(item.staffCode, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                    builder.append(" - " + item.staffName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                } else {
                    builder.append(item.staffCode, BitmapUtil.getColor2(R.color.BLUE), Typeface.NORMAL);
                    builder.append(" - " + item.staffName, BitmapUtil.getColor2(R.color.BLUE), Typeface.NORMAL);
                }
                holder.staffCodeText.setText(item.staffCode + " - " + item.staffName);
            }

            //khach hang
            if (item.customerCode == null || "null".equals(item.customerCode) || item.customerName == null || "null".equals(item.customerName)) {
                // Reached when either customer part is null or the literal string "null"; empty
                // strings pass the outer test and are handled by the inner checks in the else
                // branch.
                if (AppConfig.isMockEnabled()) {
                    holder.customerText.setText(R.string.TEXT_BLANK_N_A);
                    holder.customerText.setVisibility(View.VISIBLE);
                } else {
                    holder.customerText.setText(R.string.TEXT_BLANK_N_A);
                    holder.customerText.setVisibility(View.VISIBLE);
                }
            } else {

                if (AppConfig.isMockEnabled()) {
                    holder.customerText.setText(StringUtils.getString(context,
                            R.string.TEXT_FEEDBACK_HEADER_CUSTOMER) + ": " + item.customerCode + " - " + item.customerName);
                    holder.customerText.setVisibility(View.VISIBLE);
                } else {//truong hop ma ko co ten hoac khong co ma

                    // Each empty half is replaced by the N/A string. For example, code "K01" with
                    // an empty name gives the customer header, then ": K01 - ", then the N/A text.
                    if (!StringUtils.isNullOrEmpty(item.customerCode) && StringUtils.isNullOrEmpty(item.customerName)) {//truong hop ma ko co ten
                        holder.customerText.setText(StringUtils.getString(context,
                                R.string.TEXT_FEEDBACK_HEADER_CUSTOMER) + ": " + item.customerCode + " - " + StringUtils.getString(context, R.string.TEXT_BLANK_N_A));

                    } else if (StringUtils.isNullOrEmpty(item.customerCode) && !StringUtils.isNullOrEmpty(item.customerName)) {//truong hop khong co ma
                        holder.customerText.setText(StringUtils.getString(context,
                                R.string.TEXT_FEEDBACK_HEADER_CUSTOMER) + ": " + StringUtils.getString(context, R.string.TEXT_BLANK_N_A) + " - " + item.customerName);


                    } else if (StringUtils.isNullOrEmpty(item.customerCode) && StringUtils.isNullOrEmpty(item.customerName)) {
                        // With both parts empty, the header is followed by a single N/A and no
                        // separator.
                        holder.customerText.setText(StringUtils.getString(context,
                                R.string.TEXT_FEEDBACK_HEADER_CUSTOMER) + ": " + StringUtils.getString(context, R.string.TEXT_BLANK_N_A));

                    } else {
                        holder.customerText.setText(StringUtils.getString(context,
                                R.string.TEXT_FEEDBACK_HEADER_CUSTOMER) + ": " + item.customerCode + " - " + item.customerName);

                    }
                    holder.customerText.setVisibility(View.VISIBLE);
                }

            }


            if (AppConfig.isMockEnabled()) {
                holder.typeText.setText(StringUtils.getString(context,
                        R.string.TEXT_FEEDBACK_HEADER_PROBLEM_TYPE) + ": " + item.typeName);

            } else {
                holder.typeText.setText(item.typeName);
            }

            // Content is assembled from spans: a red asterisk for records created by someone other
            // than loginStaffId, then the whole trimmed content rather than only its first line.
            if (!StringUtils.isNullOrEmpty(item.content)) {
                SpannableBuilder builder = new SpannableBuilder();
                if (AppConfig.isMockEnabled()) {
                    builder.append(StringUtils.getString(context,
                                    R.string.TEXT_FEEDBACK_HEADER_CONTENT) + ": ",
                            BitmapUtil.getColor2(R.color.BLACK),
                            Typeface.NORMAL);
                } else {
                    builder.append("",
                            BitmapUtil.getColor2(R.color.BLACK),
                            Typeface.NORMAL);
                }
                if (item.createUserId != item.loginStaffId) {
                    builder.append("*",
                            BitmapUtil.getColor2(R.color.RED),
                            Typeface.NORMAL);
                }

                // The colour follows the same state tests as the row background at the end of this
                // branch: red when overdue by the status-1 test, COLOR_USER_NAME for status 2 done
                // today, black otherwise.
                if (item.status == 1
                        && DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1
                        && StringUtils.isNullOrEmpty(item.doneDate)) {
                    builder.append(item.content.trim(),
                            BitmapUtil.getColor2(R.color.RED),
                            Typeface.NORMAL);
                } else if (item.status == 2
                        && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0) {//hoan thanh hom nay
                    builder.append(item.content.trim(),
                            BitmapUtil.getColor2(R.color.COLOR_USER_NAME), Typeface.NORMAL);

                } else {
                    builder.append(item.content.trim(),
                            BitmapUtil.getColor2(R.color.BLACK),
                            Typeface.NORMAL);
                }

                holder.contentText.setText(builder.build());
                holder.contentText.setVisibility(View.VISIBLE);

            } else {
                if (AppConfig.isMockEnabled()) {
                    holder.contentText.setText("");
                } else {
                    // Empty content shows N/A on this path, where the summary path shows nothing.
                    holder.contentText.setText(R.string.TEXT_BLANK_N_A);
                }
                holder.contentText.setVisibility(View.VISIBLE);
            }

            // Linkify runs on the text just set and adds URL spans for recognised links alongside
            // the colour spans from the builder.
            Linkify.addLinks(holder.contentText, Linkify.ALL);
            holder.contentText.setLinksClickable(false);

            // Copying into a SpannableString keeps the existing colour and link spans but makes
            // them editable; the copy replaces the cell text once the loop is done.
            Spannable spannable = new SpannableString(holder.contentText.getText());

            final URLSpan[] ss = spannable.getSpans(0, spannable.length(), URLSpan.class);

            // swap each detected link for a span drawn without underline
            for (URLSpan span : ss) {
                int startIndex = spannable.getSpanStart(span);
                int endIndex = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                spannable.setSpan(span, startIndex, endIndex, 0);
            }
            holder.contentText.setText(spannable);


            // An empty remind date hides the date cell, so a filled one must make it visible
            // again, because a recycled row may have been hidden by an earlier record.
            if (!StringUtils.isNullOrEmpty(item.remindDate)) {

                holder.createDateText.setVisibility(View.VISIBLE);
                holder.createDateText.setText(item.remindDate);
            } else {
                if (AppConfig.isMockEnabled()) {
                    holder.createDateText.setText(R.string.TEXT_BLANK_N_A);
                } else {
                    holder.createDateText.setText(R.string.TEXT_BLANK_N_A);
                }
                holder.createDateText.setVisibility(View.GONE);
            }

            // Rewrites the status text set earlier in this method; status values other than 1, 2
            // or 3 leave it as it was.
            if (item.status == 1) {
                if (AppConfig.isMockEnabled()) {
                    holder.statusText.setText(StringUtils.getString(context,
                            R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": " + StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));

                } else {
                    holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_CREATE));
                }

            } else if (item.status == 2) {
                if (AppConfig.isMockEnabled()) {
                    holder.statusText.setText(StringUtils.getString(context,
                            R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": " + StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));

                } else {
                    holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE));
                }
            } else if (item.status == 3) {
                if (AppConfig.isMockEnabled()) {
                    holder.statusText.setText(StringUtils.getString(context,
                            R.string.TEXT_FEEDBACK_HEADER_STATUS) + ": " + StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));

                } else {
                    holder.statusText.setText(StringUtils.getString(context, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
                }
            }


            // Uses the same state tests as the summary path but colours the whole row view. An
            // overdue row stays white with red content text, status 2 done today is blue, status 3
            // or done on another day is gray, and anything else is white.
            if (item.status == 1
                    && DateUtils.compareWithToday(item.remindDate, "dd/MM/yyyy") == -1
                    && StringUtils.isNullOrEmpty(item.doneDate)) {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                setTextColors(holder, R.color.RED);

            } else if (item.status == 2
                    && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") == 0) {//Hoan thanh hom nay
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BLUE_DONE_TODAY));
                //bien mau nhung hang co trang thai hoan thanh
            } else if (item.status == 3
                    || (item.status == 2
                    && DateUtils.compareWithToday(item.doneDate, "dd/MM/yyyy") != 0)) {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_GRAY_DONE));
            } else {
                holder.row.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
            }
        }


        // Each clickable cell stores its current position, refreshed on every bind so a recycled
        // view reports the record it now shows; onClick reads these tags.
        holder.sttText.setTag(Integer.valueOf(position));
        holder.staffCodeText.setTag(Integer.valueOf(position));
        holder.customerText.setTag(Integer.valueOf(position));
        holder.typeText.setTag(Integer.valueOf(position));
        holder.contentText.setTag(Integer.valueOf(position));
        holder.statusText.setTag(Integer.valueOf(position));
        holder.createDateText.setTag(Integer.valueOf(position));
        // The detail views exist only on this path, so their tags are set only here.
        if (!AppConfig.isMockEnabled()) {
            holder.detailLayout.setTag(Integer.valueOf(position));
            holder.detailButton.setTag(Integer.valueOf(position));
        }
        // Binding the last position notifies the listener, for example drawing position 9 of 10
        // items. This fires on every such bind, including when that row scrolls back into view, so
        // the listener has to cope with repeated calls.
        if ((position >= (getCount() - 1)) && (listener != null)) {
            listener.onItemSelected3(null, null);
        }
        return convertView;
    }

    /**
     * Paints the colour resource behind each cell separately, doneDate included; the row view
     * itself is left alone.
     */
    private void setBackground(ViewHolder holder, int rsc) {
        holder.sttText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.staffCodeText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.customerText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.contentText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.statusText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.typeText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.createDateText.setBackgroundColor(BitmapUtil.getColor2(rsc));
        holder.doneDateText.setBackgroundColor(BitmapUtil.getColor2(rsc));
    }

    /**
     * Sets most cells to black and only contentText to rsc. statusText is skipped, so it keeps its
     * status colour, and sttText is reset only when AppConfig.isMockEnabled() is true.
     */
    private void setTextColors(ViewHolder holder, int rsc) {
        if (AppConfig.isMockEnabled()) {
            holder.sttText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        }
        holder.doneDateText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.staffCodeText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.customerText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.contentText.setTextColor(BitmapUtil.getColor2(rsc));
        holder.typeText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        holder.createDateText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
    }

    /**
     * Holds the views found at inflation so rebinding avoids repeated lookups; detailButton and
     * detailLayout are filled only when AppConfig.isMockEnabled() is false.
     */
    public static class ViewHolder {
        View row;
        View rootView;
        TextView sttText;
        TextView staffCodeText;
        TextView customerText;
        TextView typeText;
        TextView contentText;
        TextView statusText;
        TextView createDateText;
        Button detailButton;
        LinearLayout detailLayout;
        TextView doneDateText;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer position set in getView; a view without one fails at this
        // unboxing cast.
        int pos = (Integer) v.getTag();

        // Every listed id leads to the same call, code 97 with the record at the tagged position;
        // for example, a tap on the content cell of the third row passes items.get(2).
        if ((v.getId() == R.id.tvStaffCode) || (v.getId() == R.id.tvSTT)
                || (v.getId() == R.id.tvKH) || (v.getId() == R.id.tvType) || (v.getId() == R.id.tvContent)
                || (v.getId() == R.id.tvStatus) || (v.getId() == R.id.tvCreateDate) || (v.getId() == R.id.ll_detail) || (v.getId() == R.id.btnChiTiet)
                || (v.getId() == R.id.row)) {
            listener.onItemSelected2(97, null, items.get(pos));
        }
    }
}
