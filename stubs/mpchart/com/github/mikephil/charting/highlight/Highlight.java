/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.highlight;

/** A selected value: its x and the index of its data set. */
public class Highlight {
    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
