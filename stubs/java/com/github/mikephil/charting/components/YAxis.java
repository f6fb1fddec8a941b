// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// components.YAxis, a value axis: its label position and the room left above the highest bar (in
// percent of the range).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition pos) {
        this.position = pos;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
