/*
 * Shows a map marker as an inflated layout holding an image with a text label beneath it. A click
 * on either the image or the text goes to the same ItemClickListener, with the position and tag
 * stored by setMarkerListener; with no listener set, clicks do nothing. The width used when
 * measuring comes from markerWidth rather than from the parent's spec, so setMarkerWidth controls
 * the layout width, and getTextWidth lets callers size the marker from its label.
 */
package com.jalrolix.function.map;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;

public class MarkerWithTextBelow extends LinearLayout {
    public TextView distanceText;
    public ImageView markerImage;
    public RelativeLayout rootLayout;
    final float density;
    int position;
    public int markerWidth;
    ItemClickListener listener;
    public Object tag;

    public MarkerWithTextBelow(Context context, int markerId) {
        super(context);
        density = getContext().getResources().getDisplayMetrics().density;
        initView();
        this.setImageResource(markerId);
    }

    public void setMarkerListener(ItemClickListener listener,
                                  int position, Object tag) {
        this.listener = listener;
        this.position = position;
        this.tag = tag;
    }

    private void initView() {
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.layout_maker_with_text_below,
                this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        distanceText = (TextView) view.findViewById(R.id.tvDistance);
        markerImage = (ImageView) view.findViewById(R.id.ivMarker);
        // Both handlers read listener, position and tag at click time, so a later
        // setMarkerListener call takes effect without registering the handlers again.
        distanceText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onItemClick(position, MarkerWithTextBelow.this, tag);
                }
            }
        });
        markerImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onItemClick(position, MarkerWithTextBelow.this, tag);
                }
            }
        });
    }

    /**
     * On measure.
     *
     * @param widthMeasureSpec  the width measure spec
     * @param heightMeasureSpec the height measure spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // markerWidth is passed as the width MeasureSpec. A plain pixel count such as 120 has zero
        // mode bits, so it reads as UNSPECIFIED with size 120; the default 0 is UNSPECIFIED with
        // size 0.
        super.onMeasure(markerWidth, heightMeasureSpec);
    }

    /**
     * @return the textWidth
     */
    public int getTextWidth() {
        // Measures the current label with the TextView's paint, giving the pixel width of the
        // glyph bounds regardless of layout; empty text is measured over zero characters.
        Rect r = new Rect();
        distanceText.getPaint().getTextBounds(distanceText.getText().toString(),
                0, distanceText.getText().toString().length(), r);
        return r.width();
    }

    public void setImageSize(int width, int height) {
        // width and height are in dp and are converted to pixels; the inflated image must already
        // have layout params.
        markerImage.getLayoutParams().height = ViewUtils.dpToPx(height);
        markerImage.getLayoutParams().width = ViewUtils.dpToPx(width);
    }

    public void setImageResource(int id) {
        markerImage.setImageResource(id);
    }

    public void setTextStyle(float textSize, int textStyle) {
        distanceText.setTextSize(textSize);
        // A null typeface combined with a style selects the default typeface in that style;
        // textSize is in sp.
        distanceText.setTypeface((Typeface) null, textStyle);
    }

    public void setText(String text) {
        distanceText.setText(text);
    }

    public void setMarkerWidth(int markerWidth) {
        this.markerWidth = markerWidth;
    }

}
