/*
 * Plain stand-in for MPAndroidChart, which no registry here serves: own code with only the members the
 * app calls. See stubs/mpchart/com/github/mikephil/charting/charts/Chart.java.
 */
package com.github.mikephil.charting.components;

/** The chart's description text; the app only switches it off, and this stand-in draws none. */
public class Description extends ComponentBase {
}
