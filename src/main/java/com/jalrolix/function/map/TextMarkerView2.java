/*
 * Draws a map marker from an inflated layout holding an image, an index label and an optional name
 * label. Colours are passed as colour resource ids; a value is applied only if it is above zero,
 * and otherwise each setter falls back to its own default. Click handling on the image and the
 * index label is installed by either setMarkerClickListener or setPaidClickListener. Each replaces
 * the other's handlers, so the last call decides which callback runs. MapController3.addMarker
 * creates these views, and its dispatchAction attaches the paid listener.
 */
package com.jalrolix.function.map;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.StringUtils;

public class TextMarkerView2 extends LinearLayout {
    private ImageView markerImage;
    private TextView indexText;
    TextView nameText;
    /**
     * -1 means no colour was given; the setters apply a colour only when the value is above zero.
     */
    int indexColor = -1;
    int nameColor = -1;
    ItemClickListener listener;
    Object tag;
    int position;
    public RelativeLayout rootLayout;
    Context appContext;
    public int markerWidth;
    private ViewFactory paidListener;

    public TextMarkerView2(Context context, int image, String index,
                           String name, int indexColor, int nameColor) {
        super(context);
        // The colours are stored before initViews and the setters run, because setIndex and
        // setName read them.
        this.indexColor = indexColor;
        this.nameColor = nameColor;
        initViews();
        setMarkerImage(image);
        setIndex(index);
        setName(name);
    }

    public void setName(String name) {
        nameText.setText(name);
        // A nameColor above zero is looked up as a colour resource; any other value shows the name
        // in RED, whereas setNameColor falls back to BLACK.
        if (nameColor > 0) {
            nameText.setTextColor(getResources().getColor(nameColor));
        } else {
            nameText.setTextColor(getResources().getColor(R.color.RED));
        }

        // A null or empty name hides the label with GONE, so it takes no space.
        if (StringUtils.isNullOrEmpty(name)) {
            nameText.setVisibility(View.GONE);
        } else {
            nameText.setVisibility(View.VISIBLE);
        }
    }

    public void setMarkerClickListener(ItemClickListener listener,
                                       final int position, final Object tag) {
        this.listener = listener;
        this.position = position;
        this.tag = tag;
        indexText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the listener field at click time; these handlers are installed only after
                // this method has stored a listener.
                TextMarkerView2.this.listener.onItemClick(position,
                        TextMarkerView2.this, tag);
            }
        });
        markerImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TextMarkerView2.this.listener.onItemClick(position,
                        TextMarkerView2.this, tag);
            }
        });

    }

    public void setPaidClickListener(ViewFactory listener, final int position,
                                     final Object tag) {
        this.paidListener = listener;
        this.position = position;
        this.tag = tag;
        // Overwrites any handlers set by setMarkerClickListener on the same two views.
        indexText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paidListener.createView(position,
                        TextMarkerView2.this, tag);
            }
        });
        markerImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                paidListener.createView(position,
                        TextMarkerView2.this, tag);
            }
        });
    }

    private void initViews() {
        this.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.layout_text_marker_on_map, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        markerImage = (ImageView) view.findViewById(R.id.ivMaker);
        indexText = (TextView) view.findViewById(R.id.tvIndex);
        nameText = (TextView) view.findViewById(R.id.tvName);
        // markerWidth comes from the green circle drawable's bitmap width passed through dpToPx,
        // and onMeasure uses it whatever image is actually shown.
        markerWidth = ViewUtils.dpToPx(((BitmapDrawable) getResources()
                .getDrawable(R.drawable.icon_circle_green)).getBitmap()
                .getWidth());
    }

    /**
     * On measure.
     *
     * @param widthMeasureSpec  the width measure spec
     * @param heightMeasureSpec the height measure spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // markerWidth is used as the width MeasureSpec; a pixel value has zero mode bits, so it
        // acts as UNSPECIFIED with that size.
        super.onMeasure(markerWidth, heightMeasureSpec);
    }

    public void setMarkerImage(int imageId) {
        markerImage.setImageResource(imageId);
    }

    public void setIndex(String index) {
        indexText.setText(index);
        // Unlike the other colour setters, this has no fallback: when indexColor is zero or below,
        // the label keeps its current colour.
        if (indexColor > 0) {
            indexText.setTextColor(getResources().getColor(indexColor));
        }
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
        if (this.nameColor > 0) {
            nameText.setTextColor(getResources().getColor(this.nameColor));
        } else {
            nameText.setTextColor(getResources().getColor(R.color.BLACK));
        }
    }

    public void setIndexColor(int indexColor) {
        this.indexColor = indexColor;
        if (this.indexColor > 0) {
            indexText.setTextColor(getResources().getColor(this.indexColor));
        } else {
            indexText.setTextColor(getResources().getColor(R.color.WHITE));
        }
    }

    public void setIndexTextSize(float size) {
        indexText.setTextSize(size);
    }

    public void setData(int image, String index, String name, int indexColor,
                        int nameColor) {
        // setIndex and setName run with the old colours first, then the colour setters apply the
        // new ones. With indexColor 0 and nameColor 0, the index ends up WHITE and the name BLACK,
        // whereas the constructor given the same values keeps the index colour from the inflated
        // layout and makes the name RED.
        setMarkerImage(image);
        setIndex(index);
        setName(name);
        setIndexColor(indexColor);
        setNameColor(nameColor);
    }
}
