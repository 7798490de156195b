/*
 * Shows a device's daily distance as a bar chart over the 7 or 30 days ending on a chosen day,
 * together with the chosen bar's value and the period's average. onStubInflated sets selectedTime,
 * styles the chart, wires the date picker and bar selection, then observeData asks
 * DeviceProfileViewModel for the week or month list. Each successful result goes through
 * renderRecords, which fills a day-keyed map and hands it to showChartData and showAverage.
 * selectedTime is the shared state: the picker sets it and re-queries, while tapping a bar only
 * moves it and the date label.
 */
package com.kk.trackerkt.ui.device.distance

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.kk.framework.core.ui.view.ImageTextView
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceDistanceEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.ChartStyler
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import java.util.Calendar

/**
 * 距离统计柱状图fragment. 周、月统计
 */
class DeviceDistanceFragment : BaseFragment() {
    /**
     * Set once in onStubInflated to the first selectedTime and not changed here afterwards; passed
     * as the start argument of both queries.
     */
    private var startTime: Long = 0
    /**
     * Last day of the charted window, in millis; the picker sets it and re-queries, and a bar tap
     * sets it to that bar's day without re-querying.
     */
    private var selectedTime: Long = 0
    /**
     * Built on the first openDatePicker call and reused, so its callbacks reach it through this
     * field.
     */
    private var datePicker: TimePickerView? = null

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    /**
     * 0 means the weekly page and any other value the monthly page; it picks the 7- or 30-day
     * window, the query and the average string.
     */
    private val pageType by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(KEY_PAGE_TYPE, 0) ?: 0
    }

    private val deviceNo by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(KEY_DEVICE_NO, "") ?: ""
    }

    /**
     * Earliest selectable date, from the accountTime given to the factory methods; also the floor
     * for the first selectedTime.
     */
    private val minTime by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getLong(KEY_MIN_TIME, 0L) ?: 0L
    }

    override fun getLayoutResId() = R.layout.fragment_device_distance

    private fun buildValueText(value: Long): SpannableStringBuilder {
        // Returns an empty text when the fragment is detached, since the resources below need a
        // context.
        val context = context ?: return SpannableStringBuilder()
        val color = resources.getColor(R.color.app_color_primary, context.theme)
        return DisplayFormatter.formatDistance(
            value,
            context.resources.getDimensionPixelSize(R.dimen.text_size_big),
            context.resources.getDimensionPixelSize(R.dimen.text_size_title),
            color,
            color,
            context.resources.getDimensionPixelSize(R.dimen.text_size_small)
        )
    }

    private fun formatDistance(distance: Long) = DisplayFormatter.formatDistanceText(distance)

    private fun setupListeners() {
        requireView().findViewById<ImageTextView>(R.id.date_tv).setDebounceClickListener {
            openDatePicker()
        }
        requireView().findViewById<BarChart>(R.id.bar_chart).setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            // Kept so that a tap that selects nothing restores the previous bar instead of leaving
            // the chart with no highlight.
            private var highlight: Highlight? = null
            override fun onValueSelected(e: Entry, h: Highlight) {
                highlight = h
                val value = e.y.toDouble().toLong()
                // e.data is the "yyyy-MM-dd" key that showChartData stored in each BarEntry, so
                // the cast holds for entries built there.
                onValueSelected(value, e.data as String)
            }

            override fun onNothingSelected() {
                requireView().findViewById<BarChart>(R.id.bar_chart)
                    .highlightValue(highlight)
            }
        })
    }

    private fun setupChart() {
        val chart = requireView().findViewById<BarChart>(R.id.bar_chart)
        ChartStyler.setupChart(chart)
        updateSummary()
        updateDateLabel()
    }

    private fun onValueSelected(value: Long, date: String) {
        val textView = requireView().findViewById<AppCompatTextView>(R.id.value_tv)
        val text = buildValueText(value)
        textView.text = text
        // A key that fails to parse leaves selectedTime and the date label unchanged, though the
        // value text is still updated.
        val parsed = DateUtils2.parse(date, "yyyy-MM-dd")
        if (parsed != null) {
            selectedTime = parsed.time
            updateDateLabel()
        }
    }

    private fun updateSummary() {
        val textView = requireView().findViewById<AppCompatTextView>(R.id.value_tv)
        // Resets the value and average texts by passing -1 to the formatters in place of a real
        // distance, then clears the chart until new data arrives.
        textView.text = buildValueText(-1)
        if (pageType == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.average_tv).text = getString(
                R.string.weekly_average_format,
                formatDistance(-1)
            )
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.average_tv).text = getString(
                R.string.monthly_average_format,
                formatDistance(-1)
            )
        }
        requireView().findViewById<BarChart>(R.id.bar_chart).clear()
    }

    private fun openDatePicker() {
        if (datePicker == null) {
            datePicker = PickerDialogHelper.createDatePicker(
                requireActivity(),
                minTime,
                {
                    selectedTime = it.time
                    updateSummary()
                    updateDateLabel()
                    observeData()
                },
                {
                    datePicker?.dismiss()
                },
                {
                    // returnData passes the picker's current date to the selection callback above
                    // before the dialog is closed.
                    datePicker?.returnData()
                    datePicker?.dismiss()
                }
            )
        }
        // Each opening presets the picker to selectedTime, which a bar tap may have moved since
        // the last pick.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = selectedTime
        datePicker?.setDate(calendar)
        datePicker?.show()
    }

    private fun showAverage(dateDistances: LinkedHashMap<String, Long>, days: Int) {
        // Sums as Int and divides with integer division by the full day count, so days without
        // records count as zero: 1000 over 7 days gives 142.
        var total = 0
        dateDistances.values.forEach {
            total += it.toInt()
        }
        val average = total / days
        if (pageType == 0) {
            requireView().findViewById<AppCompatTextView>(R.id.average_tv).text =
                getString(R.string.weekly_average_format, formatDistance(average.toLong()))
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.average_tv).text =
                getString(R.string.monthly_average_format, formatDistance(average.toLong()))
        }
    }

    private fun showChartData(dateDistances: LinkedHashMap<String, Long>, count: Int) {
        val entries = ArrayList<BarEntry>()
        val keys = ArrayList(dateDistances.keys)
        // The map's insertion order is oldest day first, so x index 0 is the earliest day and the
        // last index is selectedTime's day.
        for (i in keys.indices) {
            val key = keys[i]
            val value = dateDistances[key]!!
            entries.add(BarEntry(i.toFloat(), value.toFloat(), key))
        }
        ChartStyler.setEntries(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setDateLabels(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setIntegerLabels(requireView().findViewById<BarChart>(R.id.bar_chart))
        // count is days - 1, so this highlights the last bar in dataset 0, which in MPAndroidChart
        // also fires the selection listener and fills the value text.
        requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(count.toFloat(), 0)
        requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()
    }

    private fun updateDateLabel() {
        // Shows selectedTime's day with slashes in place of the dashes of the yyyy-MM-dd pattern.
        requireView().findViewById<ImageTextView>(R.id.date_tv).text =
            DateUtils2.formatMillis(selectedTime, "yyyy-MM-dd")
                .replace('-', '/')
    }

    private fun renderRecords(entityList: List<DeviceDistanceEntity>) {
        val dateDistances = LinkedHashMap<String, Long>()
        val days = if (pageType == 0) 7 else 30
        val calendar = Calendar.getInstance()
        // For a week, i runs 7..1 and the offset 1 - i runs -6..0, giving seven consecutive keys
        // that end on selectedTime's day; the calendar is reset each pass so the offsets do not
        // add up.
        for (i in days downTo 1) {
            calendar.timeInMillis = selectedTime
            calendar.add(Calendar.DATE, 1 - i)
            dateDistances[DateUtils2.formatMillis(
                calendar.timeInMillis,
                "yyyy-MM-dd"
            )] = 0
        }

        val count = days - 1
        entityList.forEach {
            val distance = it.distance
            val key = DateUtils2.formatMillis(it.date, "yyyy-MM-dd")
            // Records whose day falls outside the window are dropped; if two records share a day,
            // the later one in the list wins.
            if (dateDistances.containsKey(key)) {
                dateDistances[key] = distance.toLong()
            }
        }
        showChartData(dateDistances, count)
        showAverage(dateDistances, days)
    }

    private fun observeData() {
        val result = if (pageType == 0) {
            viewModel.queryDeviceDistanceListByWeek(deviceNo, startTime, selectedTime)
        } else {
            viewModel.queryDeviceDistanceListByMonth(deviceNo, startTime, selectedTime)
        }
        // Each emission first updates the status view in content_container; the chart is redrawn
        // only on success.
        result.observe(viewLifecycleOwner) {
            val container = requireView().findViewById<FrameLayout>(R.id.content_container)
            ResultFeedback.showResultStatus(it, container)
            if (it.isSuccess) {
                renderRecords(it.data)
            }
        }
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        //使用当前时间，
        val curTime = System.currentTimeMillis()
        // Clamps the first window end to minTime when the current time is earlier than it.
        selectedTime = if (curTime < minTime) minTime else curTime
        startTime = selectedTime
        setupChart()
        setupListeners()
        observeData()
    }

    companion object {
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_DEVICE_NO = "KEY_DEVICE_NO"
        private const val KEY_MIN_TIME = "KEY_MIN_TIME"

        private fun createInstance(pageType: Int, deviceNo: String, accountTime: Long):
                DeviceDistanceFragment {
            val args = Bundle()
            args.putInt(KEY_PAGE_TYPE, pageType)
            args.putString(KEY_DEVICE_NO, deviceNo)
            args.putLong(KEY_MIN_TIME, accountTime)
            val fragment = DeviceDistanceFragment()
            fragment.arguments = args
            // The page type, device number and earliest date all travel in the arguments bundle
            // and are read back by the lazy properties above.
            fragment.setLazyCreated(true)
            return fragment
        }

        /**
         * 按周查看
         */
        fun newWeekInstance(deviceNo: String, accountTime: Long): DeviceDistanceFragment {
            return createInstance(0, deviceNo, accountTime)
        }

        /**
         * 按月查看
         */
        fun newMonthInstance(deviceNo: String, accountTime: Long): DeviceDistanceFragment {
            return createInstance(1, deviceNo, accountTime)
        }
    }
}
