/*
 * Shows one device's step counts as a bar chart over either a seven-day window or a whole calendar
 * month, chosen by the page type in the arguments. After the layout stub inflates, the start and
 * selected times are set, the view is reset, and loadData asks the view model for records.
 * buildChartData fills a date-keyed map with zeros for each day in the window, overlays the
 * returned counts, then draws the bars and the average. Picking a date in the dialog moves
 * selectedTime and repeats the reset-and-load cycle, while tapping a bar only updates the step and
 * date text.
 */
package com.kk.trackerkt.ui.device.step

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceStepEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.device.status.ChartStyler
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import kotlinx.android.synthetic.main.fragment_profile_step.*
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 步数周/月页面的 Fragment（懒加载）。
 */
class DeviceStepFragment : BaseFragment() {

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    /**
     * Created on the first click and then reused, so its callbacks are built only once.
     */
    private var datePicker: TimePickerView? = null

    /**
     * Any value other than TYPE_WEEK takes the month branches below.
     */
    private val pageType by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getInt(KEY_PAGE_TYPE, TYPE_WEEK) ?: TYPE_WEEK
    }

    private val deviceNo by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("KEY_DEVICE_NO", "") ?: ""
    }

    private val minTime by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getLong("KEY_MIN_TIME", 0L) ?: 0L
    }

    /**
     * startTime is fixed when the view is set up and passed unchanged to every query, while
     * selectedTime follows the picker and tapped bars.
     */
    private var startTime: Long = 0
    private var selectedTime: Long = 0

    override fun getLayoutResId(): Int {
        return R.layout.fragment_profile_step
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        // Clamped to minTime so neither time starts earlier than the lower bound the host passed
        // in.
        var now = System.currentTimeMillis()
        if (now < minTime) {
            now = minTime
        }
        startTime = now
        selectedTime = now

        // Order matters: initChart resets the labels from selectedTime, so both times must be set
        // first.
        initChart()
        setupDateListeners()
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupDateListeners() {
        date_tv.setDebounceClickListener { showDatePicker() }

        bar_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Remembers the last tapped bar so that a tap which deselects puts the highlight back
            // instead of clearing it.
            private var highlight: Highlight? = null
            override fun onValueSelected(e: Entry, h: Highlight) {
                highlight = h
                // The entry data is the yyyy-MM-dd key stored by updateChart, which is why the
                // cast to String holds.
                showStepForDate(e.y.toInt(), e.data as String)
            }

            override fun onNothingSelected() {
                bar_chart.highlightValue(highlight)
            }
        })
    }

    private fun initChart() {
        ChartStyler.setupChart(bar_chart)
        updateAverage()
        updateDateText()
    }

    private fun showStepForDate(step: Int, date: String) {
        step_tv.text = step.toString()
        // If the key cannot be parsed, the step count still shows but selectedTime and the date
        // label stay as they were.
        DateUtils2.parse(date, "yyyy-MM-dd")?.let {
            selectedTime = it.time
            updateDateText()
        }
    }

    /**
     * Resets the view before a load: blank step text, the average label with an empty number, and
     * an empty chart until buildChartData redraws it.
     */
    private fun updateAverage() {
        step_tv.text = ""
        if (pageType == TYPE_WEEK) {
            average_tv.text = getString(R.string.profile_step_weekly_average, "")
        } else {
            // Taken from selectedTime so the label names the month being loaded.
            val monthName = DateUtils2.monthAbbreviation(selectedTime)
            average_tv.text = getString(R.string.profile_step_monthly_average, monthName, "")
        }
        bar_chart.clear()
    }

    private fun showDatePicker() {
        if (datePicker == null) {
            // The first callback takes the chosen date and reloads, the second only closes, and
            // the third has the picker return its data before closing.
            datePicker = PickerDialogHelper.createDatePicker(
                requireActivity(),
                minTime,
                { date ->
                    selectedTime = date.time
                    updateDateText()
                    updateAverage()
                    loadData()
                },
                { datePicker?.dismiss() },
                {
                    datePicker?.returnData()
                    datePicker?.dismiss()
                }
            )
        }
        // Each opening presets the picker to selectedTime, which may have moved since the last
        // pick through a tapped bar.
        val cal = Calendar.getInstance()
        cal.timeInMillis = selectedTime
        datePicker?.setDate(cal)
        datePicker?.show()
    }

    private fun updateAverageFromMap(dataSet: LinkedHashMap<String, Int>, days: Int) {
        var sum = 0
        for (value in dataSet.values) {
            sum += value
        }
        // Integer division truncates, so 7006 steps over 7 days shows 1000. Days without a record
        // count as zero, and days is 7 or the month length, so it is not zero here.
        val average = sum / days
        if (pageType == TYPE_WEEK) {
            average_tv.text = getString(R.string.profile_step_weekly_average, average.toString())
        } else {
            val monthName = DateUtils2.monthAbbreviation(selectedTime)
            average_tv.text = getString(R.string.profile_step_monthly_average, monthName, average.toString())
        }
    }

    private fun updateChart(dataSet: LinkedHashMap<String, Int>, index: Int) {
        val entries = ArrayList<BarEntry>()
        // Keys keep the map's insertion order, so bar x positions run in date order starting at 0.
        val keys = ArrayList(dataSet.keys)
        for (i in 0 until keys.size) {
            val key = keys[i]
            // Non-null because every key comes from the same map.
            val stepCount = dataSet[key]!!
            entries.add(BarEntry(i.toFloat(), stepCount.toFloat(), key))
        }
        ChartStyler.setEntries(bar_chart, entries)
        ChartStyler.setDateLabels(bar_chart, entries)
        ChartStyler.setIntegerLabels(bar_chart)
        // Highlights the selected day's bar in data set 0, where index is that day's position in
        // the key list.
        bar_chart.highlightValue(index.toFloat(), 0)
        bar_chart.invalidate()
    }

    private fun updateDateText() {
        val date = DateUtils2.formatMillis(selectedTime, "yyyy-MM-dd")
        // A yyyy-MM-dd string is shown as yyyy/MM/dd.
        date_tv.text = date.replace('-', '/')
    }

    private fun buildChartData(models: List<DeviceStepEntity>) {
        val dataSet = LinkedHashMap<String, Int>()
        var currentDayOfPeriod = 0
        var totalDays = 0

        if (pageType == TYPE_WEEK) {
            // 以所选日期为中心取 7 天，末尾不超过今天
            totalDays = 7
            // By default the window is three days either side of the selected date, which then
            // sits at index 3.
            val startIndex = -3
            var endIndex = 3
            val days = DateUtils2.daysBetween(selectedTime, System.currentTimeMillis())
            var startIdx = startIndex
            // When daysBetween gives less than 3, the window is shifted to end that many days
            // after the selected date while still spanning 7 days. A count of 1 gives offsets -5
            // to 1 with the selected day at index 5, and 0 gives -6 to 0 with index 6.
            if (days < 3) {
                endIndex = days.toInt()
                startIdx = endIndex - 7 + 1
            }
            val calendar = Calendar.getInstance()
            var dayIndex = 0
            var i = startIdx
            while (i <= endIndex) {
                // The calendar is reset to selectedTime on each pass so that add applies offset i
                // from the selected date instead of accumulating.
                calendar.timeInMillis = selectedTime
                calendar.add(Calendar.DATE, i)
                val key = DateUtils2.formatMillis(calendar.timeInMillis, "yyyy-MM-dd")
                // Each day in the window starts at zero so days without a record still get a bar.
                dataSet[key] = 0
                if (i == 0) {
                    currentDayOfPeriod = dayIndex
                }
                dayIndex++
                i++
            }
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            // The actual length of the selected month, 28 to 31.
            totalDays = calendar.getActualMaximum(Calendar.DATE)
            // 取 "yyyy-MM-" 前缀，再拼接当月每一天
            val prefixDate = DateUtils2.formatMillis(selectedTime, "yyyy-MM-dd")
            // Keeps everything up to and including the last hyphen. Appending a zero-padded day
            // then rebuilds keys in the same yyyy-MM-dd form that formatMillis produces, and
            // Locale.US keeps the digits ASCII.
            val prefix = prefixDate.substring(0, prefixDate.lastIndexOf("-") + 1)
            for (i in 1..totalDays) {
                val suffix = String.format(Locale.US, "%02d", i)
                dataSet[prefix + suffix] = 0
            }
            // Calendar days count from 1 while map positions count from 0, so the 15th is index
            // 14.
            currentDayOfPeriod = calendar.get(Calendar.DATE) - 1
        }

        for (model in models) {
            val date = DateUtils2.formatMillis(model.date, "yyyy-MM-dd")
            // Records outside the window are dropped, and when two records fall on the same day
            // the later one in the list wins.
            if (dataSet.containsKey(date)) {
                dataSet[date] = model.stepCount
            }
        }

        updateChart(dataSet, currentDayOfPeriod)
        updateAverageFromMap(dataSet, totalDays)
    }

    private fun loadData() {
        val liveData = if (pageType == TYPE_WEEK) {
            // Both queries get the fixed startTime and the current selectedTime; whatever range
            // comes back, buildChartData keeps only the dates inside its own window.
            viewModel.queryDeviceStepListByWeek(deviceNo, startTime, selectedTime)
        } else {
            viewModel.queryDeviceStepListByMonth(deviceNo, startTime, selectedTime)
        }
        // Observed with viewLifecycleOwner so updates stop once the view is destroyed. Each call
        // observes the LiveData returned by that call.
        liveData.observe(viewLifecycleOwner, Observer { result: CResult<List<DeviceStepEntity>> ->
            ResultFeedback.showResultStatus(result, content_container)
            // Only successful results redraw the chart, while ResultFeedback shows the status in
            // either case.
            if (result.isSuccess) {
                buildChartData(result.data)
            }
        })
    }

    /**
     * "KEY_DEVICE_NO" and "KEY_MIN_TIME" are written as literals both here and in the lazy fields,
     * so each pair must be changed together.
     */
    companion object {
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val TYPE_WEEK = 0
        private const val TYPE_MONTH = 1

        private fun newInstance(pageType: Int, deviceNo: String, minTime: Long): DeviceStepFragment {
            val bundle = Bundle()
            bundle.putInt(KEY_PAGE_TYPE, pageType)
            bundle.putString("KEY_DEVICE_NO", deviceNo)
            bundle.putLong("KEY_MIN_TIME", minTime)
            val fragment = DeviceStepFragment()
            fragment.arguments = bundle
            fragment.setLazyCreated(true)
            return fragment
        }

        fun newWeekInstance(deviceNo: String, minTime: Long): DeviceStepFragment {
            return newInstance(TYPE_WEEK, deviceNo, minTime)
        }

        fun newMonthInstance(deviceNo: String, minTime: Long): DeviceStepFragment {
            return newInstance(TYPE_MONTH, deviceNo, minTime)
        }
    }
}
