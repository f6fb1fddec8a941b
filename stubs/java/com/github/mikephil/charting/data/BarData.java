// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// data.BarData, the data sets of a bar chart and the bar width (in x units).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets != null ? dataSets : new ArrayList<IBarDataSet>();
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int n = 0;
        for (IBarDataSet s : dataSets) n += s.getEntryCount();
        return n;
    }

    /**
     * Recomputed on every call, so later changes to the data sets show at once; MPAndroidChart
     * caches these until notifyDataChanged, and with no entries gives Float.MAX_VALUE bounds, not
     * infinity.
     */
    public float getXMin() {
        float m = Float.POSITIVE_INFINITY;
        for (IBarDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getXMin());
        return m;
    }

    public float getXMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (IBarDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getXMax());
        return m;
    }

    public float getYMin() {
        float m = Float.POSITIVE_INFINITY;
        for (IBarDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getYMin());
        return m;
    }

    public float getYMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (IBarDataSet s : dataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getYMax());
        return m;
    }
}
