// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// interfaces.datasets.IBarDataSet, what a bar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the bar at index (the colours repeat). */
    int getColor(int index);

    int getBarShadowColor();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
