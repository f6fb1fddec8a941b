/*
 * Turns bar-chart axis values into currency labels.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import java.text.DecimalFormat;

public class CurrencyValueFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {
    private DecimalFormat formatter;
    public CurrencyValueFormatter() {
        formatter = new DecimalFormat("###,###,###,##0.0");
    }

	@Override
	public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
		// Groups thousands and keeps one decimal; in an English locale, 1234.5 becomes "1,234.5 $"
		// and 0 becomes "0.0 $".
		return formatter.format(value) + " $";
	}
}
