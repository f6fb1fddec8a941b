package com.jalrolix.function.map;

import android.content.Context;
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

/**
 * Layout that used for marker with sequence number.
 *
 */
public class FlagMarkerView extends LinearLayout {

    Context context;
    public RelativeLayout rootLayout;
    private ImageView iconView;
    private TextView textView;

    public int sizePx;

    private static final int DEFAULT_SIZE_DP = 48;

    /**
     * A field initializer runs after the super constructor, so getContext is already set up by
     * this point.
     */
    final float density = getContext().getResources().getDisplayMetrics().density;

    /**
     * The listener.
     */
    ItemClickListener listener;

    int position;
    Object data;

    /**
     * Instantiates a new marker view.
     *
     * @param ctx the ctx
     * @param markerImg the marker img
     * @param label the label
     */
    public FlagMarkerView(Context ctx, int markerImg, String label) {
        super(ctx);
        initViews();
        setIconResource(markerImg);
        setText(label);
    }

    /**
     * To bind a listener so that item is able to click.
     *
     * @param listener  adapter
     * @param position  the item position
     * @param item  the data
     */
    public void bindClickListener(final ItemClickListener listener, int position, Object item) {
        this.listener = listener;
        this.position = position;
        this.data = item;
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_marker_flag_with_seq_num, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        iconView = (ImageView) view.findViewById(R.id.ivMaker);
        textView = (TextView) view.findViewById(R.id.tvIndex);
        // Default size is 48 dp in pixels, for example 96 px at density 2.0.
        sizePx = ViewUtils.dpToPx(DEFAULT_SIZE_DP);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // dim is 48 dp rounded to the nearest pixel. It should match sizePx unless sizePx is
        // changed from outside.
        int dim = (int)(DEFAULT_SIZE_DP * density + 0.5f);
        // The width is capped at 48 dp. A larger public sizePx is ignored, while a smaller one
        // narrows the view.
        int pxSize = Math.min(this.sizePx, dim);
        // The parent's mode is kept and only the size is replaced.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(pxSize, widthMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the image resource.
     *
     * @param resourceID image resource id
     */
    public void setIconResource(int resourceID) {
        iconView.setImageResource(resourceID);
    }

    /**
     * Sets the text.
     *
     * @param index the new text
     */
    public void setText(String index) {
        this.textView.setText(index);
    }

    /**
     * Sets the text size.
     *
     * @param fontSize the new text size
     */
    public void setTextSize(float fontSize) {
        this.textView.setTextSize(fontSize);
    }


}
