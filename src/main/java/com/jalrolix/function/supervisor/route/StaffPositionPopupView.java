/*
 * Inflates a popup card for one staff member and fills it with name, code, location, GPS text,
 * battery and network, sizing itself from the measured text. setStaffInfo writes the texts and
 * colors, then calls getContentWidth to size the root layout, and onMeasure calls getContentWidth
 * again on each measure pass. Taps on the two image buttons, or ACTION_DOWN touches in the
 * top-right or bottom-left hit areas, are forwarded to the ItemClickListener given to setListener,
 * together with the staffIndex stored by the last setStaffInfo call. The listener must be set
 * before any click or touch arrives, because onClick and onTouch call it without a null check.
 */
package com.jalrolix.function.supervisor.route;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.StringUtils;

/**
 * Popup view showing a staff member's info, battery level and network.
 */
public class StaffPositionPopupView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Codes passed as the first argument of ItemClickListener.onItemClick so the listener can tell
     * which action fired.
     */
    public final static int INFO_CLICK = 1001;
    public final static int DELETE_CLICK = 1002;
    public TextView updateTimeView, nameView, visitingView, phoneView, batteryView, networkView;
    public RelativeLayout rootLayout;
    public LinearLayout updateLayout;
    public ImageView infoButton;
    public ImageView deleteButton;
    public ImageView separatorView;
    /**
     * Index handed to setStaffInfo; it is sent along with DELETE_CLICK so the listener knows which
     * staff entry the popup belongs to.
     */
    public int staffIndex;

    /**
     * Null until setListener is called.
     */
    ItemClickListener listener;

    public StaffPositionPopupView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is why the lookups below search the returned view.
        View view = inflater.inflate(R.layout.layout_popup_staff_position_view, this);
        updateTimeView = (TextView) view.findViewById(R.id.tvUpdateTime);
        // Both text lines start hidden; setStaffInfo shows updateTimeView only for a non-empty
        // location, and always shows visitingView.
        updateTimeView.setVisibility(View.GONE);
        visitingView = (TextView) view.findViewById(R.id.tvVisiting);
        visitingView.setVisibility(View.GONE);
        nameView = (TextView) view.findViewById(R.id.tvName);
        deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
        deleteButton.setOnClickListener(this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        // A click on the root reaches onClick but matches neither branch there, so nothing is
        // reported to the listener.
        rootLayout.setOnClickListener(this);
        phoneView = (TextView) view.findViewById(R.id.tvCellPhone);
        infoButton = (ImageView) view.findViewById(R.id.tvInfo);
        infoButton.setOnClickListener(this);
        separatorView = (ImageView) view.findViewById(R.id.seperator);
        batteryView = (TextView) view.findViewById(R.id.tvBattery);
        networkView = (TextView) view.findViewById(R.id.tvNetWork);

        updateLayout = (LinearLayout) view.findViewById(R.id.llUpdate);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the widest of several candidate widths in pixels: the name line, the phone line, the
     * status row and the visiting line. It measures the current text of each TextView, so it must
     * run after setStaffInfo for the result to match the shown data. deleteButton.getWidth() is 0
     * before the first layout pass.
     */
    public int getContentWidth() {
        Rect boundsNameView = new Rect();
        Rect boundsPhoneView = new Rect();
        Rect boundsUpdateTime = new Rect();
        Rect boundsVisiting = new Rect();
        Rect boundsEmpty = new Rect();
        Rect boundsBattery = new Rect();
        Rect boundsNetWork = new Rect();

        nameView.getPaint().getTextBounds(nameView.getText().toString(), 0, nameView.getText().toString().length(), boundsNameView);
        phoneView.getPaint().getTextBounds(phoneView.getText().toString(), 0, phoneView.getText().toString().length(), boundsPhoneView);

        // Example: a name 100 px wide and a 48 px delete button give 120 + 48 + 40 = 208; a 150 px
        // phone text gives 180, so 208 is kept unless a later line is wider.
        int contentWidth = (int) (boundsNameView.width() * 1.2) + deleteButton.getWidth() + 40;
        contentWidth = Math.max(contentWidth, boundsPhoneView.width() + 30);

        updateTimeView.getPaint().getTextBounds(updateTimeView.getText().toString(), 0, updateTimeView.getText().toString().length(), boundsUpdateTime);
        batteryView.getPaint().getTextBounds(batteryView.getText().toString(), 0, batteryView.getText().toString().length(), boundsBattery);
        networkView.getPaint().getTextBounds(networkView.getText().toString(), 0, networkView.getText().toString().length(), boundsNetWork);
        // The update time, battery and network widths are summed as if they share one row, plus 30
        // + 33 + 30 = 93 dp of fixed space.
        contentWidth = Math.max(contentWidth, (boundsUpdateTime.width() + ViewUtils.dpToPx(30) + ViewUtils.dpToPx(33) + boundsBattery.width() + boundsNetWork.width() + ViewUtils.dpToPx(30)));

        visitingView.getPaint().getTextBounds(visitingView.getText().toString(), 0, visitingView.getText().toString().length(), boundsVisiting);
        contentWidth = Math.max(contentWidth, boundsVisiting.width() + 30);
        contentWidth = Math.max(contentWidth, boundsEmpty.width() + 30);
        return contentWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getContentWidth(), heightMeasureSpec);
    }

    /**
     * Fills every field of the popup from one staff record and then resizes the root layout. onApp
     * picks a blue or red name, isInfoVisible shows or hides the info button and its separator
     * together, staffCode becomes the phone line, location the update line and gps the visiting
     * line.
     */
    public void setStaffInfo(boolean onApp, boolean isInfoVisible, String staffName, String staffCode, String location, String gps, double battery, String network, int index) {
        SpannableBuilder builder = new SpannableBuilder();

        // Single space placed before the staff code on the phone line.
        String line = " ";

        builder.append(line, BitmapUtil.getColor2(R.color.BLACK), 0);

        if (!StringUtils.isNullOrEmpty(staffCode))
            builder.append(staffCode, BitmapUtil.getColor2(R.color.BLACK), 0);

        nameView.setText(staffName);
        if (onApp) {
            nameView.setTextColor(BitmapUtil.getColor2(R.color.BLUE));
        } else {
            nameView.setTextColor(BitmapUtil.getColor2(R.color.RED));
        }

        if (!isInfoVisible){
            infoButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        } else {
            infoButton.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }

        // When staffCode is empty the builder holding only the space is discarded and the N/A
        // string is shown instead.
        if (!StringUtils.isNullOrEmpty(staffCode)) {
            phoneView.setText(builder.build());
        } else {
            phoneView.setText(R.string.TEXT_BLANK_N_A);
        }
        // When location is empty, updateTimeView keeps whatever visibility and text it had before
        // this call.
        if (!StringUtils.isNullOrEmpty(location)) {
            SpannableBuilder visitingBuilder = new SpannableBuilder();
            String visit = " ";
            visitingBuilder.append(visit, BitmapUtil.getColor2(R.color.BLACK), 0);
            visitingBuilder.append(location, BitmapUtil.getColor2(R.color.BLACK), 0);
            updateTimeView.setVisibility(View.VISIBLE);
            updateTimeView.setText(visitingBuilder.build());
        }
        if (!StringUtils.isNullOrEmpty(gps)) {
            SpannableBuilder visitingBuilder = new SpannableBuilder();
            visitingBuilder.append(gps, BitmapUtil.getColor2(R.color.BLACK), 0);
            visitingView.setVisibility(View.VISIBLE);
            visitingView.setText(visitingBuilder.build());
        } else {
            visitingView.setVisibility(View.VISIBLE);
            visitingView.setText(R.string.TEXT_BLANK_N_A);
        }

        staffIndex = index;

        // The cast truncates: 19.9 shows "19%" in red, while 20.0 shows "20%" in black.
        batteryView.setText((int) (battery) + "%");
        if (battery < 20) batteryView.setTextColor(Color.RED);
        else batteryView.setTextColor(Color.BLACK);

        // Empty or null network hides the view, so it takes no space in the row.
        if (!StringUtils.isNullOrEmpty(network)) {
            networkView.setText(network);
            networkView.setVisibility(View.VISIBLE);
        } else {
            networkView.setVisibility(View.GONE);
        }

        // Runs last so getContentWidth measures the texts just set; height still wraps the
        // content.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                getContentWidth(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            listener.onItemClick(INFO_CLICK, deleteButton, null);
        } else if (v == infoButton) {
            listener.onItemClick(DELETE_CLICK, infoButton, staffIndex);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        int actionEvent = event.getActionMasked();

        int touchRegion = -1;

        if (isInTopRightRegion(x, y)) {
            touchRegion = 0;
        } else if (isInBottomLeftRegion(x, y)) {
            touchRegion = 1;
        } else if (isInBottomRightRegion(x, y)) {
            touchRegion = 2;
        }

        switch (touchRegion) {
            case 0:
                if (actionEvent == MotionEvent.ACTION_DOWN) {
                    listener.onItemClick(INFO_CLICK, deleteButton, null);
                    return false;
                }
                break;
            case 1:
                if (actionEvent == MotionEvent.ACTION_DOWN) {
                    listener.onItemClick(DELETE_CLICK, infoButton, staffIndex);
                    return false;
                }
                break;
        }

        return false;
    }

    /**
     * Hit area covering the left half of the view and a bottom band 32 px plus 10 dp tall, edges
     * inclusive. Example at density 2 on a 300 x 200 view: offset = 32 + 20 = 52, so x 0..150 and
     * y 148..200.
     */
    boolean isInBottomLeftRegion(int x, int y) {
        int offset = 32 + ViewUtils.dpToPx(10);
        int bottomLeftHitWidth = getWidth() / 2;
        int bottomLeftHitHeight = offset;
        int bottomLeftX = 0;
        int bottomLeftY = getHeight() - bottomLeftHitHeight;

        if (x >= bottomLeftX && x <= bottomLeftX + bottomLeftHitWidth && y >= bottomLeftY && y <= bottomLeftY + bottomLeftHitHeight)
            return true;
        return false;
    }

    /**
     * Same bottom band over the right half; with the 300 px example x runs 150..300, and x = 150
     * also passes the bottom-left test, which is checked first.
     */
    boolean isInBottomRightRegion(int x, int y) {
        int offset = 32 + ViewUtils.dpToPx(10);
        int bottomRightHitWidth = getWidth() / 2;
        int bottomRightHitHeight = offset;
        int bottomRightX = getWidth() / 2;
        int bottomRightY = getHeight() - bottomRightHitHeight;

        if (x >= bottomRightX && x <= bottomRightX + bottomRightHitWidth && y >= bottomRightY && y <= bottomRightY + bottomRightHitHeight)
            return true;
        return false;
    }

    /**
     * Square of 40 + 20 = 60 dp at the top-right corner. At density 2 on a 300 px wide view it
     * spans x 180..300 and y 0..120.
     */
    boolean isInTopRightRegion(int x, int y) {
        int xOffset = ViewUtils.dpToPx(40) + ViewUtils.dpToPx(20);
        int yOffset = ViewUtils.dpToPx(40) + ViewUtils.dpToPx(20);
        int xTouchOffset = xOffset;
        int yTouchOffset = yOffset;
        int topRightX = getWidth() - xOffset;
        int topRightY = 0;

        if (x >= topRightX && x <= topRightX + xTouchOffset && y >= topRightY && y <= topRightY + yTouchOffset)
            return true;
        return false;
    }
}
