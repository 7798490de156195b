/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.formatter;

/** Turns an axis or bar value into its label; subclasses override getFormattedValue. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
