package com.jalrolix.function.supervisor.generalstatistic;

import java.text.DecimalFormat;

public class CurrencyValueFormatter implements com.github.mikephil.charting.e.e {
    private DecimalFormat formatter;
    public CurrencyValueFormatter() {
        formatter = new DecimalFormat("###,###,###,##0.0");
    }

	@Override
	public String a(float value, com.github.mikephil.charting.c.a_2 axis) {
		return formatter.format(value) + " $";
	}
}
