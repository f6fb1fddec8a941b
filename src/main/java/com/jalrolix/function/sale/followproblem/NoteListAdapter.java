/*
 * Supplies the rows of a paged list of feedback notes, one row per FeedbackDto from a caller-owned
 * list. getView finds the row's views and stores them in shared fields; bindRow and the two colour
 * helpers then write through those fields, so they must run only after that lookup in the same
 * getView call. Showing the last loaded row can ask FollowProblemFragment2 for the next page while
 * fewer rows than totalCount are loaded. Clicks on a row's cells, detail area or checkbox are sent
 * back to that fragment with the row's FeedbackDto. AppConfig.isMockEnabled() switches between
 * per-cell styling and whole-row styling.
 */
package com.jalrolix.function.sale.followproblem;

import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * NoteListAdapter.java
 */
public class NoteListAdapter extends ArrayAdapter implements View.OnClickListener {
    String emptyText = "";
    Context context;
    /**
     * View references for the row being bound; each getView call overwrites them, so they are only
     * valid until the next row is bound.
     */
    CheckBox noteCheckBox;
    LinearLayout noteLayout;
    LinearLayout detailLayout;
    ViewGroup rowView;
    TextView sttView, contentView, customerView, typeView,
            remindDateView, doneDateView, statusView;
    /**
     * Fragment that owns paging state (page, loadingNotes), loads more rows via loadNotes and
     * receives click events via onItemSelected2.
     */
    FollowProblemFragment2 listener;
    /**
     * Same list instance the caller passed in, not a copy, so rows the fragment adds to it show up
     * in getCount and getFeedbackItem.
     */
    private ArrayList<FeedbackDto> feedbackItems;
    /**
     * Total number of notes available to load. It stays 0 until setTotalCount is called, and while
     * it is 0 getCount() < totalCount is false, so no further pages are requested.
     */
    private int totalCount;

    /**
     * constructor
     *
     * @param context
     * @param resource
     * @param objects
     */
    public NoteListAdapter(Context context, int resource,
                           ArrayList<FeedbackDto> objects, FollowProblemFragment2 listener) {
        super(context, resource, objects);
        // Kept so getCount and getFeedbackItem read the list directly instead of through
        // ArrayAdapter.
        this.feedbackItems = objects;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object getItem(int position) {
        return getFeedbackItem(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        return this.feedbackItems.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A new row is inflated with a null parent, so layout params from the list are not applied
        // at inflation time.
        if (convertView == null) {// init view
            vi = LayoutInflater.from(context).inflate(R.layout.fo_layout_note_list_row, null);

            this.rowView = (ViewGroup) vi.findViewById(R.id.row);
            // The row container has no position tag set here, unlike the checkbox and the other
            // click targets.
            this.rowView.setOnClickListener(this);

            this.sttView = (TextView) vi.findViewById(R.id.tvSTT);
            this.contentView = (TextView) vi.findViewById(R.id.tvContent);
            this.customerView = (TextView) vi.findViewById(R.id.tvKH);
            this.typeView = (TextView) vi.findViewById(R.id.tvType);
            this.remindDateView = (TextView) vi.findViewById(R.id.tvRemindDate);
            this.doneDateView = (TextView) vi.findViewById(R.id.tvDoneDate);
            this.noteLayout = (LinearLayout) vi.findViewById(R.id.rlNote);
            this.noteCheckBox = (CheckBox) vi.findViewById(R.id.cbNote);
            this.statusView = (TextView) vi.findViewById(R.id.tvStatus);
            this.noteCheckBox.setOnClickListener(this);
            // The position tag is how onClick finds which FeedbackDto was clicked.
            this.noteCheckBox.setTag(position);

            // The detail area gets a click handler only outside mock mode; in mock mode the
            // individual text cells are clickable instead.
            if (!AppConfig.isMockEnabled()) {
                this.detailLayout = (LinearLayout) vi.findViewById(R.id.ll_detail);
                this.detailLayout.setOnClickListener(this);
                this.detailLayout.setTag(position);
            }

            if (AppConfig.isMockEnabled()) {
                this.sttView = (TextView) vi.findViewById(R.id.tvSTT);
                this.contentView = (TextView) vi.findViewById(R.id.tvContent);
                this.customerView = (TextView) vi.findViewById(R.id.tvKH);
                this.typeView = (TextView) vi.findViewById(R.id.tvType);
                this.remindDateView = (TextView) vi.findViewById(R.id.tvRemindDate);
                this.doneDateView = (TextView) vi.findViewById(R.id.tvDoneDate);
                this.statusView = (TextView) vi.findViewById(R.id.tvStatus);

                // Mock-mode typefaces, gravity and colours are applied only when a row is first
                // inflated; recycled rows keep them.
                this.customerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                this.customerView.setTypeface(null, Typeface.NORMAL);
                this.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
                this.sttView.setTypeface(null, Typeface.NORMAL);
                this.contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                this.contentView.setTypeface(null, Typeface.NORMAL);
                this.typeView.setGravity(Gravity.LEFT);
                this.typeView.setTypeface(null, Typeface.NORMAL);
                this.remindDateView.setTypeface(null, Typeface.NORMAL);
                this.doneDateView.setTypeface(null, Typeface.NORMAL);
                this.statusView.setTypeface(null, Typeface.NORMAL);

                this.sttView.setOnClickListener(this);
                this.contentView.setOnClickListener(this);
                this.doneDateView.setOnClickListener(this);
                this.customerView.setOnClickListener(this);
                this.remindDateView.setOnClickListener(this);
                this.typeView.setOnClickListener(this);

                this.sttView.setTag(position);
                this.contentView.setTag(position);
                this.doneDateView.setTag(position);
                this.customerView.setTag(position);
                this.remindDateView.setTag(position);
                this.typeView.setTag(position);
            }

            if (AppConfig.isMockEnabled()) {
                vi.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_FRAGMENT));
            }

        } else {
            // A recycled row is looked up again because the shared fields may point at another
            // row's views after earlier getView calls.
            this.rowView = (ViewGroup) vi.findViewById(R.id.row);
            this.rowView.setOnClickListener(this);

            this.sttView = (TextView) vi.findViewById(R.id.tvSTT);
            this.contentView = (TextView) vi.findViewById(R.id.tvContent);
            this.customerView = (TextView) vi.findViewById(R.id.tvKH);
            this.typeView = (TextView) vi.findViewById(R.id.tvType);
            this.remindDateView = (TextView) vi.findViewById(R.id.tvRemindDate);
            this.doneDateView = (TextView) vi.findViewById(R.id.tvDoneDate);
            this.noteLayout = (LinearLayout) vi.findViewById(R.id.rlNote);
            this.noteCheckBox = (CheckBox) vi.findViewById(R.id.cbNote);
            this.noteCheckBox.setOnClickListener(this);
            // The tag must be refreshed because a recycled view now shows a different position
            // than when it was created.
            this.noteCheckBox.setTag(position);
            this.statusView = (TextView) vi.findViewById(R.id.tvStatus);

            if (!AppConfig.isMockEnabled()) {
                this.detailLayout = (LinearLayout) vi.findViewById(R.id.ll_detail);
                this.detailLayout.setOnClickListener(this);
                this.detailLayout.setTag(position);
            }

            if (AppConfig.isMockEnabled()) {
                this.sttView = (TextView) vi.findViewById(R.id.tvSTT);
                this.contentView = (TextView) vi.findViewById(R.id.tvContent);
                this.customerView = (TextView) vi.findViewById(R.id.tvKH);
                this.typeView = (TextView) vi.findViewById(R.id.tvType);
                this.remindDateView = (TextView) vi.findViewById(R.id.tvRemindDate);
                this.doneDateView = (TextView) vi.findViewById(R.id.tvDoneDate);

                this.sttView.setOnClickListener(this);
                this.contentView.setOnClickListener(this);
                this.doneDateView.setOnClickListener(this);
                this.customerView.setOnClickListener(this);
                this.remindDateView.setOnClickListener(this);
                this.typeView.setOnClickListener(this);

                this.sttView.setTag(position);
                this.contentView.setTag(position);
                this.doneDateView.setTag(position);
                this.customerView.setTag(position);
                this.remindDateView.setTag(position);
                this.typeView.setTag(position);
            }
        }

        vi.setTag(position);
        // The displayed row number is 1-based, so position 0 is shown as "1".
        bindRow(position + 1, getFeedbackItem(position));

        // load the next page when the last loaded row is shown
        if (getCount() < totalCount && position == getCount() - 1 && !listener.loadingNotes) {
            listener.page++;
            listener.loadNotes(listener.page, 0);
        }
        return vi;
    }

    /**
     * set content, set color
     *
     * @param position
     * @param fb
     */
    private void bindRow(int position, FeedbackDto fb) {

        if (AppConfig.isMockEnabled()) {
            sttView.setText(position + "");
        } else {
            sttView.setText(position + "");
        }

        if (!StringUtils.isNullOrEmpty(fb.content)) {
            // Only the first line of the trimmed content is shown; "Call back\nDetails" becomes
            // "Call back", and text with no newline is shown whole.
            String first = fb.content.trim();
            int end = first.indexOf('\n');
            if (end > 0) {
                first = first.substring(0, end);
            }
            // Notes created by another user get a red star in front of the first line.
            if (GlobalInfo.getInstance().getProfile().getUserInfo().id != fb.createUserId) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append("*", BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);

                // If the remind date cannot be compared, the first line is shown in black after
                // the star.
                try {
                    // The first line is red only for status 1 when compareWithToday returns -1 for
                    // the remind date; any other result gives black text.
                    if (fb.status == 1 && DateUtils.compareWithToday(fb.remindDate, "dd/MM/yyyy") == -1) {
                        builder.append(first, BitmapUtil.getColor2(R.color.RED), Typeface.NORMAL);
                    } else {
                        builder.append(first, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                    }
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    builder.append(first, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                }
                contentView.setText(builder.build());
            } else {
                contentView.setText(first);
            }


        } else if (!AppConfig.isMockEnabled()) {
            contentView.setText(R.string.TEXT_BLANK_N_A);

        } else {
            contentView.setText(R.string.TEXT_BLANK_N_A);

        }

        // check email, phone, website
        Linkify.addLinks(contentView, Linkify.ALL);
        // Linkify marks emails, phone numbers and web addresses in the content, but they are not
        // clickable, so a tap on the cell still reaches onClick.
        contentView.setLinksClickable(false);

        if (!StringUtils.isNullOrEmpty(fb.customerCode)) {
            // Example: code "C01" and name "Shop A" give "C01 - Shop A"; an empty code gives "N/A
            // - Shop A".
            customerView.setText(fb.customerCode + " - " + fb.customerName);
        } else {
            customerView.setText("N/A - " + fb.customerName);
        }

        // When both code and name are empty, the combined text set above is replaced with the
        // single N/A resource.
        if (StringUtils.isNullOrEmpty(fb.customerCode) && StringUtils.isNullOrEmpty(fb.customerName)) {
            customerView.setText(R.string.TEXT_BLANK_N_A);
        }

        // Statuses 1, 2 and 3 each get their own label and colour; a status outside these leaves
        // the status text as it was.
        if (fb.status == 1) {
            statusView.setText(R.string.TEXT_FEEDBACK_TYPE_CREATE);
            statusView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_MENU_PARENT_DEFAULT));
        } else if (fb.status == 2) {
            statusView.setText(R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE);
            statusView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LOCATION_NAME));
        } else if (fb.status == 3) {
            statusView.setText(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE);
            statusView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_PHONE));
        }

        typeView.setText(fb.typeName);


        if (!StringUtils.isNullOrEmpty(fb.remindDate)) {
            remindDateView.setText((fb.remindDate));
        } else if (!AppConfig.isMockEnabled()) {
            remindDateView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            remindDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        if (!StringUtils.isNullOrEmpty(fb.doneDate)) {
            doneDateView.setText((fb.doneDate));
        } else if (!AppConfig.isMockEnabled()) {
            doneDateView.setText(R.string.TEXT_BLANK_N_A);
        } else {
            doneDateView.setText(R.string.TEXT_BLANK_N_A);
        }

        // In each of the three statuses the checkbox is hidden; it is checked and disabled for
        // statuses 2 and 3, and unchecked and enabled for status 1.
        if (fb.status == 1) {
            noteCheckBox.setVisibility(View.GONE);
            noteCheckBox.setChecked(false);
            noteCheckBox.setEnabled(true);
        } else if (fb.status == 2) {
            noteCheckBox.setVisibility(View.GONE);
            noteCheckBox.setChecked(true);
            noteCheckBox.setEnabled(false);
        } else if (fb.status == 3) {
            noteCheckBox.setVisibility(View.GONE);
            noteCheckBox.setChecked(true);
            noteCheckBox.setEnabled(false);
        }

        // change default color and text
        setRowBackgroundColor(BitmapUtil.getColor2(R.color.WHITE)); // default
        // background
        // color
        setRowTextColor(BitmapUtil.getColor2(R.color.BLACK)); // default main
        // text color
        try {
            // Status 3, or status 2 with a done date not matching today, gives a gray row.
            // Example: status 2 with today's done date passes this test and then gets the blue
            // background below.
            if (fb.status != 3 && (fb.status != 2 || DateUtils.compareWithToday(fb.doneDate, "dd/MM/yyyy") == 0)) {
                if (fb.status == 2 && DateUtils.compareWithToday(fb.doneDate, "dd/MM/yyyy") == 0) {
                    // da tao da hoan thanh bang trong ngay
                    setRowBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BLUE_DONE_TODAY));
                } else if (fb.status == 1 && DateUtils.compareWithToday(fb.remindDate, "dd/MM/yyyy") == -1) {
                    // Only the content text turns red here; setRowTextColor keeps the other cells
                    // in their fixed colours.
                    setRowTextColor(BitmapUtil.getColor2(R.color.RED));
                } else {
                    setRowBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                }
            } else {
                setRowBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_GRAY_DONE));
            }
        } catch (Exception e) {
            // If a date cannot be compared, the exception is logged and the white background and
            // black text set above remain.
            DebugLog.logStackTrace(e);
        }


    }

    /**
     * set background color
     *
     * @param color
     */
    private void setRowBackgroundColor(int color) {
        // In mock mode each cell is coloured separately, plus the note area when the layout has
        // one; otherwise only the row container is coloured.
        if (AppConfig.isMockEnabled()) {
            this.sttView.setBackgroundColor(color);
            this.contentView.setBackgroundColor(color);
            this.customerView.setBackgroundColor(color);
            this.typeView.setBackgroundColor(color);
            this.remindDateView.setBackgroundColor(color);
            this.doneDateView.setBackgroundColor(color);
            this.statusView.setBackgroundColor(color);

            if (this.noteLayout != null) {
                this.noteLayout.setBackgroundColor(color);
            }
        } else {
            rowView.setBackgroundColor(color);
        }
    }

    /**
     * set forceground color
     *
     * @param color
     */
    public void setRowTextColor(int color) {
        // Only contentView takes the given colour; the serial number, type and date cells are
        // always black, and the customer cell uses the button colour in mock mode and black
        // otherwise.
        if (AppConfig.isMockEnabled()) {
            this.sttView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            this.customerView.setTextColor(BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON));
        } else {
            this.customerView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        }

        this.contentView.setTextColor(color);
        this.typeView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        this.remindDateView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        this.doneDateView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
    }

    /**
     * get feedback item at position
     *
     * @param position
     * @return
     */
    public FeedbackDto getFeedbackItem(int position) {
        return feedbackItems.get(position);
    }

    @Override
    public void onClick(View v) {
        // The view's tag must be an Integer position, as set in getView for the detail area,
        // checkbox and text cells.
        int pos = (Integer) v.getTag();
        if (v.getId() == R.id.ll_detail) {
            // The detail area and the six text cells all send code 97 with no view and the clicked
            // row's FeedbackDto.
            listener.onItemSelected2(97, null, feedbackItems.get(pos));
        }

        // show line item
        if (v.getId() == R.id.tvSTT || v.getId() == R.id.tvContent
                || v.getId() == R.id.tvDoneDate || v.getId() == R.id.tvKH
                || v.getId() == R.id.tvRemindDate || v.getId() == R.id.tvType) {
            listener.onItemSelected2(97, null, feedbackItems.get(pos));
        }

        if (v.getId() == R.id.cbNote) {
            // A checkbox click sends code 105 and passes the checkbox view itself along with the
            // row's FeedbackDto.
            listener.onItemSelected2(105, v,
                    feedbackItems.get(pos));
        }
    }

    /**
     * get total count
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * set total count
     *
     * @param l
     */
    public void setTotalCount(int l) {
        // Should be called with the total number of notes so getView knows whether more pages
        // remain to be loaded.
        this.totalCount = l;
    }
}
