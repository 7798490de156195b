/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.data;

/** One bar. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
