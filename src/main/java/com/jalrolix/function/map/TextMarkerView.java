/*
 * Builds a map marker from an inflated layout holding an icon and a text label, and makes its
 * width follow the label. The constructor inflates the views, then sets the icon and the text;
 * each setText measures the text again and stores the width that onMeasure forces. Taps on the
 * icon or the text call the bound ItemClickListener with the stored position and payload.
 */
package com.jalrolix.function.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;

/**
 * Layout that contains icon and text.
 *
 */
@SuppressLint("ViewConstructor")
public class TextMarkerView extends LinearLayout {

    public RelativeLayout rootLayout;
    private ImageView iconView;
    private TextView textView;
    public String label;
    public int index;

    /**
     * These three fields are set by bindClickListener and read by both click handlers.
     */
    protected ItemClickListener clickListener;
    protected int clickPosition;
    public int clickPayload;
    /**
     * Height of the text bounds plus 5 pixels, refreshed by each measureTextWidth call.
     */
    public int textHeight;
    private int textWidth;
    /**
     * initViews must run first, because setIconResource and setText use the views it looks up.
     */
    public TextMarkerView(Context ctx, int markerImg, String label, int textWidth) {
        super(ctx);
        initViews();
        setIconResource(markerImg);
        setText(label, textWidth);
    }

    /**
     * Set image resource
     *
     * @param resourceID image resource id
     */
    public void setIconResource(int resourceID) {
        iconView.setImageResource(resourceID);
    }

    public void setText(String label, int labelWidthPx) {
        this.textView.setText(label);
        // labelWidthPx only chooses the text colour through BitmapUtil.getColor2; the stored width
        // is measured from the text on the next line.
        this.textView.setTextColor(BitmapUtil.getColor2(labelWidthPx));
        this.textWidth = measureTextWidth();
    }

    /**
     * to bind click event with the index.
     * @param onItemClickListener adapter
     * @param index of Marker in collection.
     */
    public void bindClickListener(final ItemClickListener onItemClickListener,
                               int index, int drawIcon) {
        this.clickListener = onItemClickListener;
        this.clickPosition = index;
        this.clickPayload = drawIcon;
    }

    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_text_image_marker_on_map, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        iconView = (ImageView) view.findViewById(R.id.ivMaker);
        textView = (TextView) view.findViewById(R.id.tvIndex);
        // Measures the text the layout already holds; the constructor measures again through
        // setText.
        this.textWidth = measureTextWidth();

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener is used without a null check, so bindClickListener must be called
                // before any tap.
                clickListener.onItemClick(clickPosition, TextMarkerView.this, clickPayload);
            }
        });
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(clickPosition, TextMarkerView.this, clickPayload);
            }
        });


    }

    public int measureTextWidth() {
        Rect bounds = new Rect();
        TextPaint textPaint = textView.getPaint();
        // Uses the bounds of the whole string's glyphs, so an empty label gives a width of 0.
        textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(),
                bounds);
        int width = bounds.width();
        // For example, bounds 20 pixels high give a textHeight of 25.
        textHeight = bounds.height() + 5;
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Keeps the parent's mode but swaps in the text width: an AT_MOST 500 spec with a 120
        // pixel label becomes AT_MOST 120.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(this.textWidth, widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
