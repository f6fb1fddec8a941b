// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// components.XAxis, where the x labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Lacks BOTH_SIDED and the inside positions.
     */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        this.position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
