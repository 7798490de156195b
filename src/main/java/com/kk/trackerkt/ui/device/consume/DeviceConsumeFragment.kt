/*
 * Shows a bar chart of a device's daily consumption for the 7 or 30 days that end on a selected
 * date, along with the value of the chosen day and the average for the period. On inflation it
 * sets the selected date, raised to minTime if needed, styles the chart, wires its listeners and
 * queries the view model. Each successful result goes to buildChartData, which fills one
 * zero-based bucket per day and feeds updateChart and updateAverage. Tapping a bar shows its value
 * and moves the date label; picking a date clears the view and queries again.
 */
package com.kk.trackerkt.ui.device.consume

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.ImageTextView
import com.kk.trackerkt.data.model.DeviceConsumeEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.ChartStyler
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import java.util.Calendar
import java.util.LinkedHashMap

class DeviceConsumeFragment : BaseFragment() {

    private val viewModel: DeviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    /**
     * Built on the first openDatePicker call and reused after that.
     */
    private var datePicker: TimePickerView? = null

    /**
     * Last day of the chart window, in millis; bar taps and the date picker change it.
     */
    private var selectedDate: Long = 0

    /**
     * Set once from the initial selected date and passed as the start argument to every query;
     * later date picks change only selectedDate.
     */
    private var startTime: Long = 0

    override fun onStubInflated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onStubInflated(view, savedInstanceState)
        val current = System.currentTimeMillis()
        // Never start before the minimum time passed in the arguments
        selectedDate = if(current < minTime){
            minTime
        } else{
            current
        }
        startTime = selectedDate
        setupChart()
        setupListeners()
        observeData()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_consume_layout
    }

    private fun buildValueText(value: Long): SpannableStringBuilder {
        // When the fragment has no context, it returns an empty builder so callers still get text
        // to set.
        val context = this.context
        if (context != null) {
            val valueColor = resources.getColor(R.color.text_normal, context.theme)
            val valueSize = context.resources.getDimensionPixelSize(R.dimen.font_value)
            val unitSize = context.resources.getDimensionPixelSize(R.dimen.font_unit)
            val letterSpace = context.resources.getDimensionPixelSize(R.dimen.dp1_75)
            return DisplayFormatter.formatCalories(
                value,
                valueSize,
                unitSize,
                valueColor,
                valueColor,
                letterSpace
            )
        }
        return SpannableStringBuilder()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageTextView>(R.id.date_tv).setDebounceClickListener { openDatePicker() }
        requireView().findViewById<BarChart>(R.id.bar_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {

            // Holds the last tapped bar, so that tapping empty space puts that highlight back
            // instead of leaving nothing selected.
            private var lastHighlight: Highlight? = null

            override fun onValueSelected(e: Entry, h: Highlight) {
                lastHighlight = h
                val value = e.y.toLong()
                // The entry data is the yyyy-MM-dd key that updateChart attaches to each bar.
                val label = e.data as String
                showSelectedValue(value, label)
            }

            override fun onNothingSelected() {
                requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(lastHighlight)
            }
        })
    }

    private fun setupChart() {
        val barChart = requireView().findViewById<BarChart>(R.id.bar_chart)
        ChartStyler.setupChart(barChart)
        showEmptyValue()
        refreshDateLabel()
    }

    private fun showSelectedValue(value: Long, label: String) {
        val valueTv = requireView().findViewById<AppCompatTextView>(R.id.value_tv)
        valueTv.text = buildValueText(value)
        // When the label parses, the date label moves to that day, but no new query is made; if
        // parsing fails, the date stays as it was.
        var parsed = DateUtils2.parse(label, "yyyy-MM-dd")
        if (parsed != null) {
            selectedDate = parsed.time
            refreshDateLabel()
        }
    }

    private fun showEmptyValue() {
        val valueTv = requireView().findViewById<AppCompatTextView>(R.id.value_tv)
        // -1 serves as the placeholder value, and the average shows "——" until data arrives.
        valueTv.text = buildValueText(-1)
        if (pageType == 0) {
            val averageTv = requireView().findViewById<AppCompatTextView>(R.id.average_tv)
            averageTv.text = getString(R.string.device_consume_week_avg, "——")
        } else {
            val averageTv = requireView().findViewById<AppCompatTextView>(R.id.average_tv)
            averageTv.text = getString(R.string.device_consume_month_avg, "——")
        }
        // Removes all bars until the next successful result calls updateChart.
        requireView().findViewById<BarChart>(R.id.bar_chart).clear()
    }

    private fun openDatePicker() {
        if (datePicker == null) {
            val activity = requireActivity()
            // The picker cannot go earlier than minTime. The first callback receives the chosen
            // date, the second only dismisses, and the third calls returnData and then dismisses.
            datePicker = PickerDialogHelper.createDatePicker(
                activity,
                minTime,
                { date ->
                    selectedDate = date.getTime()
                    // Clears the old chart and label, then starts a new query for the window that
                    // ends on the picked date.
                    showEmptyValue()
                    refreshDateLabel()
                    observeData()
                },
                {
                    datePicker?.dismiss()
                },
                {
                    datePicker?.returnData()
                    datePicker?.dismiss()
                }
            )
        }
        // Opens the picker at the current selectedDate.
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(selectedDate)
        datePicker?.setDate(calendar)
        datePicker?.show()
    }

    /**
     * type is the day count (7 or 30) and serves as the divisor; the values are summed as Int.
     */
    private fun updateAverage(dataList: LinkedHashMap<String?, Long?>, type: Int) {
        var total = 0
        for (value in dataList.values) {
            total += value!!.toInt()
        }
        // Integer division truncates: a total of 20 over 7 days gives 2.
        val avg = total.toLong() / type
        if (pageType == 0) {
            val averageTv = requireView().findViewById<AppCompatTextView>(R.id.average_tv)
            averageTv.text = getString(R.string.device_consume_week_avg, avg.toString())
        } else {
            val averageTv = requireView().findViewById<AppCompatTextView>(R.id.average_tv)
            averageTv.text = getString(R.string.device_consume_month_avg, avg.toString())
        }
    }

    /**
     * type here is the bar index to highlight. Bars take x = 0..n-1 in the map's insertion order,
     * oldest day first.
     */
    private fun updateChart(dataList: LinkedHashMap<String?, Long?>, type: Int) {
        val entries = ArrayList<BarEntry>()
        val keySet = ArrayList(dataList.keys)
        for (i in keySet.indices) {
            val key = keySet[i]
            val value = dataList[key]!!
            entries.add(BarEntry(i.toFloat(), value.toFloat(), key))
        }
        ChartStyler.setEntries(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setDateLabels(requireView().findViewById<BarChart>(R.id.bar_chart), entries)
        ChartStyler.setIntegerLabels(requireView().findViewById<BarChart>(R.id.bar_chart))
        // The caller passes the last index, so the bar for the selected date starts out
        // highlighted.
        requireView().findViewById<BarChart>(R.id.bar_chart).highlightValue(type.toFloat(), 0)
        requireView().findViewById<BarChart>(R.id.bar_chart).invalidate()
    }

    private fun refreshDateLabel() {
        val formatted =
            DateUtils2.formatMillis(selectedDate, "yyyy-MM-dd")
        val dateTv = requireView().findViewById<ImageTextView>(R.id.date_tv)
        // Displays the yyyy-MM-dd form with slashes, as yyyy/MM/dd.
        dateTv.text = formatted.replace('-', '/')
    }

    private fun buildChartData(consumes: List<DeviceConsumeEntity>) {
        val dataList = LinkedHashMap<String?, Long?>()
        var type: Int
        type = if (pageType == 0) {
            7
        } else {
            30
        }
        // One zero-filled entry per day, ending at the selected date
        val calendar = Calendar.getInstance()
        for (i in type downTo 1) {
            calendar.setTimeInMillis(selectedDate)
            // With type 7, i = 7 gives an offset of -6 and i = 1 gives 0, so the keys run from six
            // days before selectedDate up to selectedDate, oldest first.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - i)
            val targetTime = calendar.getTimeInMillis()
            dataList[DateUtils2.formatMillis(targetTime, "yyyy-MM-dd")] = 0L
        }
        // Index of the last bucket (6 or 29), which is the selected date.
        val lastType = type - 1
        for (consume in consumes) {
            val count = consume.consume
            val key = DateUtils2.formatMillis(consume.date, "yyyy-MM-dd")
            // Records for days outside the window are dropped; when two records share a day, the
            // later one overwrites the earlier.
            if (dataList.containsKey(key)) {
                dataList.put(key, count.toLong())
            }
        }
        updateChart(dataList, lastType)
        updateAverage(dataList, type)
    }

    private fun observeData() {
        // Page type 0 uses the week query and any other value uses the month query; both cover
        // startTime to selectedDate.
        val result: LiveData<CResult<List<DeviceConsumeEntity>>> = if (pageType == 0) {
            viewModel.queryDeviceConsumeListByWeek(deviceNo, startTime, selectedDate)
        } else {
            viewModel.queryDeviceConsumeListByMonth(deviceNo, startTime, selectedDate)
        }
        result.observe(viewLifecycleOwner, object : Observer<CResult<List<DeviceConsumeEntity>>> {
            override fun onChanged(consumeRes: CResult<List<DeviceConsumeEntity>>) {
                val contentFrameLayout = requireView().findViewById<FrameLayout>(R.id.content_container)
                // The container shows the result status; only a successful result rebuilds the
                // chart, and any other result leaves it unchanged.
                ResultFeedback.showResultStatus(consumeRes, contentFrameLayout)
                if (consumeRes.isSuccess) {
                    buildChartData(consumeRes.data)
                }
            }
        })
    }

    /**
     * 0 means week and 1 means month, as set by createInstance.
     */
    private val pageType: Int by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt("KEY_PAGE_TYPE", 0) ?: 0
    }

    private val deviceNo: String by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("KEY_DEVICE_NO", "") ?: ""
    }

    private val minTime: Long by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getLong("KEY_MIN_TIME", 0L) ?: 0L
    }

    companion object {

        fun newWeekInstance(deviceNo: String, mintime: Long): DeviceConsumeFragment {
            return createInstance(0,deviceNo,mintime)
        }

        fun newMonthInstance(deviceNo: String, mintime: Long): DeviceConsumeFragment {
            return createInstance(1,deviceNo,mintime)
        }

        private fun createInstance(pageType: Int,deviceNo: String, mintime: Long): DeviceConsumeFragment {
            val bundle = Bundle()
            bundle.putInt("KEY_PAGE_TYPE", pageType)
            bundle.putString("KEY_DEVICE_NO", deviceNo)
            bundle.putLong("KEY_MIN_TIME", mintime)
            val fragment = DeviceConsumeFragment()
            fragment.arguments = bundle
            fragment.setLazyCreated(true)
            return fragment
        }
    }
}
