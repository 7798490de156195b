/*
 * Shows one device's daily durations as a bar chart over a window ending on the selected date: 7
 * days for page type 0, 30 for any other type. onStubInflated seeds the selected date, styles the
 * chart, wires the listeners and starts a view-model query. handleRecords folds each successful
 * result into a date-keyed map, which drives renderChart and updateAverage. Tapping a bar moves
 * the date label to that bar's day, and picking a date clears the views and queries again.
 * selectedDate is the state shared by the label, the picker and the window.
 */
package com.kk.trackerkt.ui.device.duration

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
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
import com.kk.trackerkt.data.model.DeviceDurationEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.ChartStyler
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import java.util.Calendar

/** 周 / 月时长统计页面，展示每日时长和平均值。 */
class DeviceDurationFragment : BaseFragment() {
    companion object Factory {
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_DEVICE_NO = "KEY_DEVICE_NO"
        private const val KEY_MIN_TIME = "KEY_MIN_TIME"

        /**
         * Values go into the arguments Bundle so they survive the system recreating the fragment;
         * the lazy properties below read them back with 0, "" and 0L defaults.
         */
        private fun newInstance(type: Int, deviceNo: String, minTime: Long) =
            DeviceDurationFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_PAGE_TYPE, type)
                    putString(KEY_DEVICE_NO, deviceNo)
                    putLong(KEY_MIN_TIME, minTime)
                }
                setLazyCreated(true)
            }

        fun newWeekInstance(deviceNo: String, minTime: Long) =
            newInstance(0, deviceNo, minTime)

        fun newMonthInstance(deviceNo: String, minTime: Long) =
            newInstance(1, deviceNo, minTime)
    }

    private val viewModel: DeviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }
    /**
     * 0 selects the weekly window and text; every other value is treated as monthly.
     */
    private val pageType: Int by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(KEY_PAGE_TYPE, 0) ?: 0
    }
    private val deviceNo: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString(KEY_DEVICE_NO, "") ?: ""
    }
    private val minTime: Long by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getLong(KEY_MIN_TIME, 0L) ?: 0L
    }
    private var pickerDialog: TimePickerView? = null
    private var selectedDate: Long = 0L
    private var rangeStart: Long = 0L

    override fun getLayoutResId() = R.layout.fragment_bar_chart

    private fun formatDuration(minutes: Long): String {
        return DisplayFormatter.formatDurationText(minutes)
    }

    // 生成带样式的时长文本
    private fun buildDurationText(minutes: Long): android.text.SpannableStringBuilder {
        // Returns an empty builder when the fragment has no context, so callers never need a null
        // check.
        val ctx = context ?: return android.text.SpannableStringBuilder()
        val color = resources.getColor(R.color.colorTextPrimaryDark, ctx.theme)
        val largeSize = ctx.resources.getDimensionPixelSize(R.dimen.text_primary_size)
        val mediumSize = ctx.resources.getDimensionPixelSize(R.dimen.text_secondary_size)
        val smallSize = ctx.resources.getDimensionPixelSize(R.dimen.text_tertiary_size)
        return DisplayFormatter.formatDuration(minutes, largeSize, mediumSize, color, color, smallSize)
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        // Starts on the current time but never earlier than minTime, so a future minTime opens the
        // page on minTime. rangeStart keeps this starting value.
        selectedDate = System.currentTimeMillis().let { if (it < minTime) minTime else it }
        rangeStart = selectedDate
        // setupChart runs first because it fills the value, average and date views that the
        // listeners and data callbacks later overwrite.
        setupChart()
        setupListeners()
        observeData()
    }

    private fun setupListeners() {
        // 点击日期标签弹出日期选择器
        requireView().findViewById<ImageTextView>(R.id.date_tv).setDebounceClickListener {
            showDatePicker()
        }

        // 点击柱子展示对应日期的时长
        requireView().findViewById<BarChart>(R.id.bar_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Remembers the last highlight so onNothingSelected can restore it, keeping a bar
            // selected when the user taps empty space.
            private var h: Highlight? = null
            override fun onValueSelected(e: Entry, h: Highlight) {
                this.h = h
                // The entry's y is truncated to a whole number and multiplied by 60. Its data
                // field carries the yyyy-MM-dd key set in renderChart.
                onBarSelected(e.y.toLong() * 60, e.data as String)
            }

            override fun onNothingSelected() {
                requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(h)
            }
        })
    }

    private fun setupChart() {
        ChartStyler.setupChart(
            requireView().findViewById<BarChart>(R.id.bar_chart)
        )
        resetValueView()
        updateDateLabel()
    }

    private fun onBarSelected(minutes: Long, date: String) {
        val valueTv: TextView = requireView().findViewById(R.id.value_tv)
        valueTv.text = buildDurationText(minutes)
        // If the key cannot be parsed, the value text still updates but the date label keeps its
        // previous day.
        val timestamp = DateUtils2.parse(date, "yyyy-MM-dd")
        if (timestamp != null) {
            selectedDate = timestamp.time
            updateDateLabel()
        }
    }

    private fun resetValueView() {
        val valueTv: TextView = requireView().findViewById(R.id.value_tv)
        // Passes -1 to both formatters and clears the chart. Until new records arrive, the views
        // show whatever those formatters produce for -1.
        valueTv.text = buildDurationText(-1)
        val averageTv: TextView = requireView().findViewById(R.id.average_tv)
        if (pageType == 0) {
            averageTv.text = getString(R.string.average_format_weekly, formatDuration(-1))
        } else {
            averageTv.text = getString(R.string.average_format_monthly, formatDuration(-1))
        }
        requireView().findViewById<BarChart>(R.id.bar_chart).clear()
    }

    private fun showDatePicker() {
        // The picker is built once and reused, and each opening resets it to selectedDate. The
        // chosen-date callback clears the views, updates the label and queries again; the last
        // callback calls returnData before dismissing.
        if (pickerDialog == null) {
            pickerDialog = PickerDialogHelper.createDatePicker(
                requireActivity(),
                minTime,
                { date ->
                    selectedDate = date.time
                    resetValueView()
                    updateDateLabel()
                    observeData()
                },
                { pickerDialog?.dismiss() },
                { pickerDialog?.returnData(); pickerDialog?.dismiss() }
            )
        }
        val currentCal = Calendar.getInstance().apply { timeInMillis = selectedDate }
        pickerDialog?.setDate(currentCal)
        pickerDialog?.show()
    }

    private fun updateAverage(list: LinkedHashMap<String, Long>, count: Int) {
        val totalSeconds = list.values.sum()
        // Integer division happens before the multiply, so the fraction is dropped: values summing
        // to 75 over 7 days give 75 / 7 = 10, then 10 * 60 = 600.
        val totalMinutes = totalSeconds / count * 60
        val averageTv: TextView = requireView().findViewById(R.id.average_tv)
        if (pageType == 0) {
            averageTv.text = getString(R.string.average_format_weekly, formatDuration(totalMinutes))
        } else {
            averageTv.text = getString(R.string.average_format_monthly, formatDuration(totalMinutes))
        }
    }

    private fun renderChart(list: LinkedHashMap<String, Long>, lastIndex: Int) {
        val entries = mutableListOf<BarEntry>()
        val keys = list.keys.toList()
        for (i in keys.indices) {
            val date = keys[i]
            val minutes: Long = list[date]!!
            entries.add(BarEntry(i.toFloat(), minutes.toFloat(), date))
        }
        ChartStyler.setEntries(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setDateLabels(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setIntegerLabels(requireView().findViewById<BarChart>(R.id.bar_chart))
        requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(lastIndex.toFloat(), 0)
        requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()
    }

    private fun updateDateLabel() {
        val dateStr = DateUtils2.formatMillis(selectedDate, "yyyy-MM-dd")
        val datePickerTv: TextView = requireView().findViewById(R.id.date_tv)
        datePickerTv.text = dateStr.replace('-', '/')
    }

    private fun handleRecords(records: List<DeviceDurationEntity>) {
        val list = LinkedHashMap<String, Long>()
        val count = if (pageType == 0) 7 else 30
        val cal = Calendar.getInstance()
        // Builds the window oldest first: for count 7, i runs from 7 to 1, so the offsets 1 - i
        // run from -6 to 0 and the last key is selectedDate's own day. Every day starts at 0, so
        // days without records still get a bar.
        for (i in count downTo 1) {
            cal.timeInMillis = selectedDate
            cal.add(Calendar.DATE, 1 - i)
            val date = DateUtils2.formatMillis(cal.timeInMillis, "yyyy-MM-dd")
            list[date] = 0L
        }
        val lastIndex = count - 1

        // Records outside the window are dropped, and a later record for the same day overwrites
        // an earlier one. exerciseTime is integer-divided by 60, so 150 becomes 2.
        for (record in records) {
            val date = DateUtils2.formatMillis(record.date, "yyyy-MM-dd")
            if (list.containsKey(date)) {
                list[date] = record.exerciseTime / 60
            }
        }

        renderChart(list, lastIndex)
        updateAverage(list, count)
    }

    private fun observeData() {
        val statusLiveData = if (pageType == 0) {
            viewModel.queryDeviceDurationListByWeek(deviceNo, rangeStart, selectedDate)
        } else {
            viewModel.queryDeviceDurationListByMonth(deviceNo, rangeStart, selectedDate)
        }
        // Observed with the view lifecycle so the observer stops with the view. The status overlay
        // updates for every result, but only successes reach handleRecords.
        statusLiveData.observe(viewLifecycleOwner, Observer { result ->
            ResultFeedback.showResultStatus(result, requireView().findViewById<FrameLayout>(R.id.content_container))
            if (result.isSuccess) {
                handleRecords(result.data)
            }
        })
    }
}
