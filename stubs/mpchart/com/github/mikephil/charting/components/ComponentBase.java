/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A part of a chart that can be switched off; the public fields are read by the chart's renderer. */
public abstract class ComponentBase {
    private boolean enabled = true;
    public int textColor = Color.BLACK;
    /** In dp. */
    public float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Label text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }
}
