// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// data.BarDataSet, a labelled list of bars with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<BarEntry>();
        this.label = label;
    }

    /**
     * A null or empty array leaves the colours unchanged in this stub; MPAndroidChart replaces its
     * colour list with the given colours.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public void setBarShadowColor(int color) {
        this.barShadowColor = color;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    @Override
    public int getBarShadowColor() {
        return barShadowColor;
    }

    /**
     * With no entries these give infinity here, where MPAndroidChart's DataSet keeps
     * ±Float.MAX_VALUE bounds; they are also recomputed on each call, not cached.
     */
    @Override
    public float getXMin() {
        float m = Float.POSITIVE_INFINITY;
        for (BarEntry e : entries) m = Math.min(m, e.getX());
        return m;
    }

    @Override
    public float getXMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (BarEntry e : entries) m = Math.max(m, e.getX());
        return m;
    }

    @Override
    public float getYMin() {
        float m = Float.POSITIVE_INFINITY;
        for (BarEntry e : entries) m = Math.min(m, e.getY());
        return m;
    }

    @Override
    public float getYMax() {
        float m = Float.NEGATIVE_INFINITY;
        for (BarEntry e : entries) m = Math.max(m, e.getY());
        return m;
    }
}
