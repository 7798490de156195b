/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The bars of one series and how they are painted; the fields are read by the chart's renderer. */
public class BarDataSet {
    public final List<BarEntry> values;
    public final String label;
    public int color = Color.rgb(100, 160, 230);
    public int highLightColor = Color.BLACK;
    public int highLightAlpha = 120;
    public boolean drawValues = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = new ArrayList<>(values);
        this.label = label;
    }

    /** Whether each bar's value is written above it. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Colour laid over the highlighted bar, with setHighLightAlpha's opacity (0-255). */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }
}
