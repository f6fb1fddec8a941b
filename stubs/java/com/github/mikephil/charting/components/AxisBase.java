// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// components.AxisBase, what the x and y axes share: grid lines, label count, granularity and a
// fixed minimum.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private Float axisMinimum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Kept between 2 and 25. */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = false;
    }

    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    /** The smallest step between labels; 0 when no granularity was set. */
    public float getGranularity() {
        // MPAndroidChart returns the stored granularity, 1 by default, whether or not
        // setGranularity was called.
        return granularityEnabled ? granularity : 0f;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** Stand-in internal: the fixed minimum, or null to start from the data. */
    public Float getFixedMinimum() {
        return axisMinimum;
    }
}
