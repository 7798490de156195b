/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.data;

/** One value of a chart at position x, with the caller's data attached. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
