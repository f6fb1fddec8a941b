// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// charts.BarLineChartBase, what a chart with x and y axes keeps: the data, the x axis, the left and
// right y axes, the legend, the description, the selection listener and a few switches. The
// stand-in does not zoom or pan, so the visible x range is the whole data range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class BarLineChartBase<T extends BarData> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Legend mLegend = new Legend();
    protected final Description mDescription = new Description();
    protected OnChartValueSelectedListener mSelectionListener;
    protected boolean mPinchZoomEnabled;
    protected boolean mDrawGridBackground;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Highest minus lowest x of the data (0 without data). */
    public float getVisibleXRange() {
        if (mData == null || mData.getEntryCount() == 0) {
            return 0f;
        }
        return Math.abs(mData.getXMax() - mData.getXMin());
    }
}
