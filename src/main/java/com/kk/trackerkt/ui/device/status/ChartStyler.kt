/*
 * Styles MPAndroidChart bar charts and fills them with data. setupChart turns off interaction, the
 * description and the legend, and styles both axes. setEntries builds the single bar data set and
 * picks a left-axis maximum from the largest y value. With the minimum of 0 and the six forced
 * labels set in setupChart, that maximum splits the axis into five even steps, so setupChart
 * should run first. The label setters install the nested formatters at any time. The date and
 * index formatters look up entries by truncated x value, so they only match when each entry's x
 * equals its list position.
 */
package com.kk.trackerkt.ui.device.status

import androidx.core.util.Pair
import app.device.probe.DateUtils2
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.Utils
import com.kk.trackerkt.R
import java.text.DecimalFormat
import java.util.Locale
import kotlin.math.roundToInt

object ChartStyler {

    fun setupChart(chart: BarChart) {
        val context = chart.context

        // --- Core Behavior ---
        chart.setDrawGridBackground(false)
        chart.setDrawBorders(false)
        chart.setScaleEnabled(false)
        chart.setDragEnabled(false)
        chart.setDrawMarkers(true)
        chart.setNoDataText(context.getString(R.string.data_not_available))
        chart.setNoDataTextColor(context.getColor(R.color.map_text_secondary))

        // Apply individual helper functions
        hideDescription(chart)
        hideLegend(chart)
        styleXAxis(chart)
        styleYAxis(chart)
    }

    /**
     * Applies Bar Data
     */
    fun setEntries(chart: BarChart, entries: List<BarEntry>) {
        val context = chart.context

        val dataSet = BarDataSet(entries, "")
        dataSet.setDrawValues(false)

        dataSet.setColor(context.getColor(R.color.map_track))
        dataSet.setHighLightColor(context.getColor(R.color.map_marker_blue))
        dataSet.setHighLightAlpha(255)

        // Float.MIN_VALUE is the smallest positive float, not the most negative one. An empty
        // list, or one with only zero or negative values, leaves it in place and gives an axis
        // maximum of 10.
        var maxValue = Float.MIN_VALUE
        for (entry in entries) {
            if (entry.y > maxValue) {
                maxValue = entry.y
            }
        }

        // Axis maximum: fixed steps up to 100, above that rounded up in steps of the value's magnitude
        val leftAxis = chart.axisLeft
        // Small values snap to a fixed ceiling, for example 37 becomes 50, so five forced steps of
        // 10 give round labels.
        if (maxValue <= 10) {
            leftAxis.setAxisMaximum(10f)
        } else if (maxValue <= 50) {
            leftAxis.setAxisMaximum(50f)
        } else if (maxValue <= 100) {
            leftAxis.setAxisMaximum(100f)
        } else {
            var gap: Int
            if (100 < maxValue && maxValue <= 1000) {
                gap = 100
            } else if (1000 < maxValue && maxValue <= 10000) {
                gap = 1000
            } else if (10000 < maxValue && maxValue <= 100000) {
                gap = 10000
            } else {
                gap = 100000
            }

            // The rounding keeps one significant digit and can land below the value, so the loop
            // raises it by the gap. For example, 1234 rounds to 1000, which is below 1234, and one
            // step of 1000 makes it 2000. A value of 1800 rounds to 2000 and stays there.
            var max = Utils.roundToNextSignificant(maxValue.toDouble()).roundToInt()
            while (max < maxValue.roundToInt()) {
                max += gap
            }

            leftAxis.setAxisMaximum(max.toFloat())
        }

        chart.data = BarData(dataSet)
    }

    // --- Common Plots Styling Functions ---

    private fun hideDescription(chart: Chart<*>) {
        val desc = chart.description
        desc.setEnabled(false)
    }

    private fun hideLegend(chart: Chart<*>) {
        val l = chart.legend
        l.setEnabled(false)
    }

    private fun styleXAxis(chart: Chart<*>) {
        val context = chart.context
        val xAxis = chart.xAxis
        // Half a unit of padding on each side keeps the first and last bars, which are centred on
        // whole x values, from being cut off at the edges.
        xAxis.setSpaceMin(0.5f)
        xAxis.setSpaceMax(0.5f)

        // A granularity of 1 puts labels only on whole x values, which are the list indices the
        // formatters use.
        xAxis.setGranularity(1.0f)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)

        xAxis.setAxisLineColor(context.getColor(R.color.map_chart_x_axis_line))
        xAxis.setTextColor(context.getColor(R.color.map_chart_x_axis_text))
        // The pixel size is divided by density to get dp, because the library converts the text
        // size from dp to pixels itself.
        xAxis.setTextSize(context.resources.getDimensionPixelSize(R.dimen.chart_text_medium)
            .toFloat() / context.resources.displayMetrics.density)
    }

    private fun styleYAxis(chart: BarLineChartBase<*>) {
        val context = chart.context

        val rightAxis = chart.axisRight
        rightAxis.setEnabled(false)

        val leftAxis = chart.axisLeft
        leftAxis.setAxisMinimum(0f)
        // Forcing 6 labels from 0 gives evenly spaced ticks: a maximum of 50 yields 0, 10, …, 50,
        // and a maximum of 2000 yields steps of 400.
        leftAxis.setLabelCount(6, true)
        leftAxis.setDrawAxisLine(false)
        leftAxis.setDrawGridLines(true)
        leftAxis.setDrawZeroLine(true)

        leftAxis.setZeroLineColor(context.getColor(R.color.map_chart_y_axis_zero_line))
        leftAxis.setGridColor(context.getColor(R.color.map_chart_y_axis_grid))
        leftAxis.setAxisLineColor(context.getColor(R.color.map_chart_y_axis_line))
        leftAxis.setTextColor(context.getColor(R.color.map_chart_y_axis_text))
        leftAxis.setTextSize(context.resources.getDimensionPixelSize(R.dimen.chart_text_large)
            .toFloat() / context.resources.displayMetrics.density)
    }

    fun setDateLabels(chart: BarChart, entries: List<BarEntry>) {
        chart.xAxis.setValueFormatter(DateAxisFormatter(entries))
    }

    fun setIndexLabels(chart: BarChart, entries: List<BarEntry>) {
        chart.xAxis.setValueFormatter(IndexAxisFormatter(entries))
    }

    fun setSuffixLabels(chart: BarChart, suffix: String) {
        chart.axisLeft.setValueFormatter(SuffixAxisFormatter(suffix))
    }

    fun setIntegerLabels(chart: BarChart) {
        chart.axisLeft.setValueFormatter(IntegerAxisFormatter())
    }

    class DateAxisFormatter(private val entries: List<BarEntry>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()
            // An index outside the list, or data that is neither a String nor a Pair with a String
            // first, falls back to the default number text.
            if (index >= 0 && index < entries.size) {
                val data = entries[index].data
                if (data is String) {
                    // Date text in yyyy-MM-dd form is shown as MM/dd.
                    return DateUtils2.convert(data, "yyyy-MM-dd", "MM/dd")
                } else if (data is Pair<*, *>) {
                    if (data.first is String) {
                        return DateUtils2.convert(data.first as String, "yyyy-MM-dd", "MM/dd")
                    }
                }
            }
            return super.getFormattedValue(value)
        }
    }

    class IndexAxisFormatter(private val entries: List<BarEntry>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()
            if (index >= 0 && index < entries.size) {
                // Labels are one-based, so x 0 shows "1" and x 4 shows "5".
                return "${index + 1}"
            }
            return super.getFormattedValue(value)
        }
    }

    class SuffixAxisFormatter(private val suffix: String) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // Locale.US with %.0f rounds to a whole number with a dot-free result, so 12.6 with
            // suffix "%" shows "13%".
            return String.format(Locale.US, "%.0f%s", value, suffix)
        }
    }

    class IntegerAxisFormatter : ValueFormatter() {
        /**
         * The "#" pattern prints no fraction digits and rounds half to even by default, so 2.5
         * shows "2" and 3.5 shows "4".
         */
        private val decimalFormat = DecimalFormat("#")
        override fun getFormattedValue(value: Float): String {
            return decimalFormat.format(value.toDouble())
        }
    }
}
