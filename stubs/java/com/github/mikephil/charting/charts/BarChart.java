// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// charts.BarChart. It draws its bars plainly from the data it is given: the y range runs from the
// axis minimum (or 0) to the highest value plus the left axis' space-top, each entry is a bar of
// the data's bar width around its x, in its data set's colour, optionally over a full-height
// shadow, with its value above (or inside) the bar; left/right axis labels, x labels, grid lines
// and the legend follow the components' settings. A tap on a bar calls the selection listener's
// onValueSelected, a tap elsewhere onNothingSelected.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.#");
    private final RectF content = new RectF();
    private float yMin, yMax, xMin, xMax;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private void textStyle(com.github.mikephil.charting.components.ComponentBase c) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(c.getTextSize()));
        paint.setTypeface(c.getTypeface());
        paint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setTextSize(dp(12));
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        computeRanges();
        layoutContent();
        if (mDrawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas);
        drawXAxis(canvas);
        drawBars(canvas);
        drawLegend(canvas);
    }

    private void computeRanges() {
        float half = mData.getBarWidth() / 2f;
        xMin = mData.getXMin() - half;
        xMax = mData.getXMax() + half;
        Float fixed = mAxisLeft.getFixedMinimum();
        float dataMin = Math.min(0f, mData.getYMin());
        yMin = fixed != null ? fixed : dataMin;
        float top = Math.max(mData.getYMax(), yMin);
        float range = top - yMin;
        if (range <= 0f) range = 1f;
        yMax = top + range * mAxisLeft.getSpaceTop() / 100f;
    }

    private void layoutContent() {
        float pad = dp(8);
        content.set(getPaddingLeft() + pad, getPaddingTop() + pad, getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad);
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            textStyle(mAxisLeft);
            content.left += paint.measureText(valueFormat.format(yMax)) + dp(4);
        }
        if (mAxisRight.isEnabled() && mAxisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            textStyle(mAxisRight);
            content.right -= paint.measureText(valueFormat.format(yMax)) + dp(4);
        }
        if (mXAxis.isEnabled()) {
            textStyle(mXAxis);
            float h = paint.getTextSize() + dp(4);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) content.bottom -= h;
            else content.top += h;
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            textStyle(mLegend);
            float h = Math.max(paint.getTextSize(), dp(mLegend.getFormSize())) + dp(6);
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) content.bottom -= h;
            else content.top += h;
        }
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void drawYAxis(Canvas canvas) {
        int count = mAxisLeft.getLabelCount();
        float step = (yMax - yMin) / (count - 1);
        for (int i = 0; i < count; i++) {
            float v = yMin + i * step;
            float y = py(v);
            if (mAxisLeft.isDrawGridLinesEnabled() || mAxisRight.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            // Y labels are the raw values in a fixed ###,###,##0.# pattern in this stub.
            // MPAndroidChart passes them through the axis' value formatter.
            drawAxisLabel(canvas, mAxisLeft, v, content.left, y, Paint.Align.RIGHT);
            drawAxisLabel(canvas, mAxisRight, v, content.right, y, Paint.Align.LEFT);
        }
    }

    private void drawAxisLabel(Canvas canvas, YAxis axis, float v, float edgeX, float y, Paint.Align outsideAlign) {
        if (!axis.isEnabled()) return;
        textStyle(axis);
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        Paint.Align align = outside ? outsideAlign : (outsideAlign == Paint.Align.RIGHT ? Paint.Align.LEFT : Paint.Align.RIGHT);
        paint.setTextAlign(align);
        float x = edgeX + (outsideAlign == Paint.Align.RIGHT ? -1 : 1) * (outside ? dp(4) : -dp(4));
        canvas.drawText(valueFormat.format(v), x, y + paint.getTextSize() / 3f, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    private void drawXAxis(Canvas canvas) {
        float first = mData.getXMin(), last = mData.getXMax();
        float step = Math.max(mXAxis.getGranularity(), (last - first) / Math.max(1, mXAxis.getLabelCount() - 1));
        if (mXAxis.getGranularity() > 0f) {
            step = (float) Math.ceil(step / mXAxis.getGranularity()) * mXAxis.getGranularity();
        }
        if (step <= 0f) step = 1f;
        textStyle(mXAxis);
        paint.setTextAlign(Paint.Align.CENTER);
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        for (float v = first; v <= last + step / 1000f; v += step) {
            float x = px(v);
            if (mXAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
                textStyle(mXAxis);
            }
            if (mXAxis.isEnabled()) {
                float y = bottom ? content.bottom + paint.getTextSize() + dp(2) : content.top - dp(4);
                // X labels are likewise the raw x values in this stub. MPAndroidChart passes each
                // one through the x axis' value formatter, which can map it to a name.
                canvas.drawText(valueFormat.format(v), x, y, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (mXAxis.isEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    private void drawBars(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        List<IBarDataSet> sets = mData.getDataSets();
        for (IBarDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half), right = px(e.getX() + half);
                paint.setStyle(Paint.Style.FILL);
                if (drawBarShadow) {
                    paint.setColor(set.getBarShadowColor());
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                float top = py(Math.max(e.getY(), yMin)), base = py(Math.max(0f, yMin));
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                paint.setTextSize(dp(9));
                paint.setTypeface(null);
                paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                float ty = drawValueAboveBar ? top - dp(3) : top + paint.getTextSize() + dp(2);
                // This stub draws a value for every bar at least 6 dp wide, in fixed 9 dp text.
                // MPAndroidChart instead follows each data set's value settings and the chart's
                // maximum visible value count.
                if (right - left >= dp(6)) {
                    canvas.drawText(valueFormat.format(e.getY()), (left + right) / 2f, ty, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        textStyle(mLegend);
        float form = dp(mLegend.getFormSize());
        float gap = dp(mLegend.getXEntrySpace());
        float width = 0;
        for (IBarDataSet set : mData.getDataSets()) {
            width += form + dp(4) + paint.measureText(set.getLabel() == null ? "" : set.getLabel()) + gap;
        }
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? content.left : content.right - width;
        boolean bottom = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM;
        float lineHeight = Math.max(paint.getTextSize(), form);
        float cy;
        if (mLegend.isDrawInsideEnabled()) {
            cy = bottom ? content.bottom - lineHeight : content.top + lineHeight;
        } else {
            cy = bottom ? getHeight() - getPaddingBottom() - dp(4) - lineHeight / 2f : getPaddingTop() + dp(4) + lineHeight / 2f;
        }
        for (IBarDataSet set : mData.getDataSets()) {
            paint.setColor(set.getColor(0));
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2f, cy, form / 2f, paint);
            } else {
                canvas.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, paint);
            }
            x += form + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, x, cy + paint.getTextSize() / 3f, paint);
            x += paint.measureText(label) + gap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        performClick();
        if (mSelectionListener == null || mData == null || mData.getEntryCount() == 0 || content.isEmpty()) {
            return true;
        }
        float half = mData.getBarWidth() / 2f;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (event.getX() >= px(e.getX() - half) && event.getX() <= px(e.getX() + half)
                        && event.getY() >= content.top && event.getY() <= content.bottom) {
                    // This stub only reports the tapped bar and does not draw it highlighted.
                    // MPAndroidChart shades the selected bar.
                    mSelectionListener.onValueSelected(e, new Highlight(e.getX(), e.getY(), s));
                    return true;
                }
            }
        }
        mSelectionListener.onNothingSelected();
        return true;
    }
}
