// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by any registry):
// components.ComponentBase, what axes, legend and description share: shown or not, text size
// (in dp) and typeface.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** In dp, kept between 6 and 24. */
    public void setTextSize(float size) {
        this.textSize = Math.max(6f, Math.min(24f, size));
    }

    /**
     * Gives the size in dp as it was set. MPAndroidChart's getTextSize gives it converted to
     * pixels.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
