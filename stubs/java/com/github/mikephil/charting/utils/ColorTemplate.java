// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// utils.ColorTemplate, ready-made colour lists (the stand-in's own choice of colours).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    private ColorTemplate() {
    }

    public static final int[] MATERIAL_COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 152, 0), Color.rgb(244, 67, 54)
    };
}
