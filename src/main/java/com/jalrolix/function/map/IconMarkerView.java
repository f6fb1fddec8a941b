package com.jalrolix.function.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;

/**
 * This class is used for marker view, that use only image, not
 * text.
 *
 */
public class IconMarkerView extends LinearLayout {

    Context context;
    public RelativeLayout rootLayout;

    private ImageView iconView;

    public int iconWidth;

    /**
     * Density comes from the context after super has run. No method in this class uses it.
     */
    final float density = getContext().getResources().getDisplayMetrics().density;

    /**
     * Instantiates a new icon marker view.
     *
     * @param ctx the ctx
     * @param markerImg the marker img
     */
    public IconMarkerView(Context ctx, int markerImg) {
        super(ctx);
        initViews();
        setIconResource(markerImg);
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_marker_on_map, this);
        rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
        iconView = (ImageView) view.findViewById(R.id.ivMaker);
    }


    /**
     * Sets the icon size.
     *
     * @param x the x
     * @param y the y
     */
    public void setIconSize(int x, int y) {
        // The sizes are in dp and are changed in place on the existing layout params. They take
        // effect on the next layout pass.
        this.iconView.getLayoutParams().height = ViewUtils.dpToPx(y);
        this.iconView.getLayoutParams().width = ViewUtils.dpToPx(x);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // iconWidth is passed as a raw width spec with no mode, so in effect the parent's width
        // constraint is ignored.
        super.onMeasure(this.iconWidth, heightMeasureSpec);
    }

    /**
     * Sets the image resource.
     *
     * @param resourceID image resource id
     */
    public void setIconResource(int resourceID) {
        // The cast fails for drawables that are not bitmaps, such as vector or shape resources.
        BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(resourceID);
        // The bitmap's pixel width is treated as dp and converted again. For example, 48 px at
        // density 2.0 gives 96.
        this.iconWidth = ViewUtils.dpToPx(d.getBitmap().getWidth());
        iconView.setImageResource(resourceID);
    }
    
    public void setIconBitmap(Bitmap bm){
    	iconWidth = ViewUtils.dpToPx(bm.getWidth());
    	iconView.setImageBitmap(bm);
    }

}
