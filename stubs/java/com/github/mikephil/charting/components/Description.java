// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// components.Description, the chart's description label; the stand-in draws no description, so
// only whether it is enabled is kept.
package com.github.mikephil.charting.components;

/**
 * No setText, unlike MPAndroidChart.
 */
public class Description extends ComponentBase {
}
