/*
 * Shows a device's data traffic as a bar chart, with one bar per day of the selected month on the
 * daily page or one bar per month of the selected year on the monthly page. The host must call
 * setContentContainer and then setDevice; setDevice queries at once when the page is visible, or
 * sets pendingRefresh so onVisibilityChanged queries later. observeTraffic asks
 * DeviceProfileViewModel for LiveData, and each successful result goes through onTrafficLoaded,
 * which builds a zero-filled, ordered time-to-bytes map, draws it and sums it. selectedTime is
 * shared by the labels, the query and the pickers. Picking a date re-queries, while tapping a bar
 * only updates the labels.
 */
package com.kk.trackerkt.ui.device.traffic

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import com.bigkoo.pickerview.view.TimePickerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import app.log.debug
import com.kk.framework.core.ui.view.ImageTextView
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.ChartStyler
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import java.util.Calendar
import java.util.Locale

class DeviceTrafficFragment : BaseFragment() {

    companion object {
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_DEVICE_NO = "KEY_DEVICE_NO"
        private const val KEY_MIN_TIME = "KEY_MIN_TIME"
        // 固定常量：0=按天，1=按月
        private const val PAGE_TYPE_DAILY = 0
        private const val PAGE_TYPE_MONTHLY = 1

        /**
         * 创建按天流量图碎片
         * @return DeviceTrafficFragment 实例
         */
        fun createDaily(): DeviceTrafficFragment {
            return createFragment(PAGE_TYPE_DAILY)
        }

        /**
         * 创建按月流量图碎片
         * @return DeviceTrafficFragment 实例
         */
        fun createMonthly(): DeviceTrafficFragment {
            return createFragment(PAGE_TYPE_MONTHLY)
        }

        /**
         * The page type travels in the arguments bundle so that onCreate can read it back,
         * including after the fragment is recreated.
         */
        private fun createFragment(pageType: Int): DeviceTrafficFragment {
            val args = Bundle()
            args.putInt(KEY_PAGE_TYPE, pageType)
            val fragment = DeviceTrafficFragment()
            fragment.arguments = args
            fragment.setLazyCreated(true)
            return fragment
        }
    }

    /**
     * Read from arguments in onCreate, and it selects the query, the label formats and the chart
     * axis style throughout.
     */
    private var pageType: Int = 0 // 0=按天，1=按月

    /**
     * Built lazily on first use in showDatePicker and cleared by setDevice, because each picker
     * captures minTime when it is created.
     */
    private var dayPicker: TimePickerView? = null
    private var monthPicker: TimePickerView? = null

    /**
     * A value of zero or below means there is no lower bound (see clampTimeRange).
     */
    private var minTime = 0L // 最早可选时间

    /**
     * Passed as the first time argument of both viewmodel queries. It is set to the current time
     * when the stub inflates and is only ever raised to minTime.
     */
    private var rangeStart = 0L
    private var selectedTime = 0L // 当前查询的时间点（按天/按月）

    /**
     * Set true only after the stub view is set up and false again in onDestroyView. Both
     * observeTraffic and updateTotalLabel return early while it is false, because they call
     * requireView.
     */
    private var viewCreated4 = false
    private var pendingRefresh = false // 标记是否需要在可见时重新查询
    /**
     * Must be set through setContentContainer before the first result arrives, or ResultFeedback
     * access throws UninitializedPropertyAccessException.
     */
    private lateinit var parentContentContainer: ViewGroup
    /**
     * Kept so that the previous query's observers can be removed before a new query starts.
     */
    private var trafficLiveData: LiveData<CResult<List<DeviceTrafficEntity>>>? = null
    /**
     * Uses LazyThreadSafetyMode.NONE, so it is meant to be touched from the main thread only.
     */
    private val profileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }
    private var deviceNo = ""

    /**
     * 返回布局资源 ID
     * @return 布局 ID
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_traffic
    }

    /**
     * 桩视图初始化，初始化各项配置
     * @param view 根视图
     * @param savedInstanceState 保存状态
     */
    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        // Both times start at the current time, so the first query covers the current month or
        // year unless minTime is later. The view flag is set last, after the chart and listeners
        // exist.
        super.onStubInflated(view, savedInstanceState)
        rangeStart = System.currentTimeMillis()
        selectedTime = rangeStart
        clampTimeRange()
        setupChart()
        setupListeners()
        viewCreated4 = true
    }

    /**
     * 设置内容容器
     * @param container 内容容器
     */
    fun setContentContainer(container: ViewGroup) {
        parentContentContainer = container
    }

    /**
     * 设置设备数据
     * @param deviceNo 设备编号
     * @param minTime 最早时间
     */
    fun setDevice(deviceNo: String, minTime: Long) {
        // When the page is hidden, only the values are stored. The query runs later in
        // onVisibilityChanged.
        this.deviceNo = deviceNo
        this.minTime = minTime
        // 重置选择器，下次弹出时重新初始化
        dayPicker = null
        monthPicker = null
        if (isUserVisible()) {
            clampTimeRange()
            updateTotalLabel()
            observeTraffic()
        } else {
            pendingRefresh = true
        }
    }

    /**
     * 初始化流量列表
     */
    private fun observeTraffic() {
        // The query needs both a device number and an inflated view. Without either, the call is
        // dropped and nothing is marked pending.
        if (this.deviceNo.isEmpty() || !this.viewCreated4) {
            debug("deviceNo is empty, or view is null")
            return
        }
        // Detaching the old LiveData first stops a slower earlier query from redrawing the chart
        // over the new period.
        this.trafficLiveData?.removeObservers(viewLifecycleOwner)
        this.trafficLiveData = null
        // The daily page shows the days of one month, so it uses the by-month query. The monthly
        // page shows the months of one year, so it uses the by-year query.
        this.trafficLiveData = if (pageType == PAGE_TYPE_DAILY) {
            profileViewModel.queryDeviceTrafficListByMonth(
                this.deviceNo,
                rangeStart,
                selectedTime
            )
        } else {
            profileViewModel.queryDeviceTrafficListByYear(
                this.deviceNo,
                rangeStart,
                selectedTime
            )
        }
        // Every emission is passed to ResultFeedback for status display, but only successes reach
        // onTrafficLoaded. A success is assumed to carry non-null data.
        this.trafficLiveData?.observe(viewLifecycleOwner) { result ->
            ResultFeedback.showResultStatus(result, parentContentContainer)
            if (result.isSuccess) {
                onTrafficLoaded(result.data!!)
            }
        }
    }

    /**
     * 初始化监听器
     */
    private fun setupListeners() {
        val dateImageTextView = requireView().findViewById<ImageTextView>(R.id.date_tv)
        dateImageTextView.setDebounceClickListener({ showDatePicker() })
        val mBarChart = requireView().findViewById<BarChart>(R.id.bar_chart)
        // Each bar's entry data is the Pair built in drawChart, holding the time string and the
        // raw byte count.
        mBarChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            private var lastHighlight: Highlight? = null
            override fun onValueSelected(
                e: Entry,
                h: Highlight,
            ) {
                lastHighlight = h
                val tagData = e.data
                if (tagData is Pair<*, *>) {
                    val timeStr = tagData.first as String
                    val consumeTraffic = tagData.second as Long
                    showSelectedConsumption(consumeTraffic, timeStr)
                }
            }

            // Tapping empty chart space clears the selection, so the last highlight is applied
            // again to keep one bar always selected.
            override fun onNothingSelected() {
                mBarChart.highlightValue(lastHighlight)
            }
        })
    }

    /**
     * 初始化图表样式
     */
    private fun setupChart() {
        val mBarChart = requireView().findViewById<BarChart>(R.id.bar_chart)
        ChartStyler.setupChart(mBarChart)
        updateDateText()
    }

    /**
     * 显示选中项的流量消耗
     * @param consumeTraffic 消耗流量（bytes）
     * @param timeMillis 选中项时间字符串
     */
    private fun showSelectedConsumption(consumeTraffic: Long, timeMillis: String) {
        // splitSize yields the number at index 0 and the unit at index 1, which fill the two
        // consumption views.
        val valList = DisplayFormatter.splitSize(consumeTraffic)
        requireView().findViewById<AppCompatTextView>(R.id.consume_tv).text = valList[0]
        requireView().findViewById<AppCompatTextView>(R.id.consume_unit_tv).text = valList[1]
        // The tag string is parsed with the same pattern drawChart used for the keys. If parsing
        // fails, selectedTime and the date text stay unchanged. This path only updates
        // selectedTime and never re-queries.
        val date =
            if (pageType == PAGE_TYPE_DAILY)
                DateUtils2.parse(timeMillis, "yyyy-MM-dd")
            else DateUtils2.parse(timeMillis, "yyyy-MM")
        if (date != null) {
            selectedTime = date.time
            updateDateText()
        }
    }

    /**
     * 绘制柱状图
     * @param timeTrafficMap 时间-流量映射
     * @param maxTraffic 最大流量
     * @param highlightIndex 高亮索引
     */
    private fun drawChart(
        timeTrafficMap: LinkedHashMap<String, Long>,
        maxTraffic: Long,
        highlightIndex: Int,
    ) {
        val barEntries = arrayListOf<BarEntry>()
        // One unit is chosen from the largest value, so all bars share a scale. When every slot is
        // zero, maxTraffic is 0.
        val unitIndex = DisplayFormatter.getSizeUnitIndex(maxTraffic)
        val keyList = ArrayList(timeTrafficMap.keys)
        val size = keyList.size
        // The x value is the position in the LinkedHashMap, so the order of the bars is the
        // insertion order set in onTrafficLoaded.
        for (index in 0 until size) {
            val time = keyList[index]
            val traffic = timeTrafficMap[time]!!
            val trafficVal = DisplayFormatter.toUnitValue(traffic, unitIndex)
            // The raw bytes stay in the tag so that a selected bar can show its exact size,
            // independent of the scaled bar height.
            val tagData: Pair<String, Long> = Pair.create(time, traffic)
            barEntries.add(BarEntry(index.toFloat(), trafficVal, tagData))
        }
        val unitStr = DisplayFormatter.getSizeUnitName(unitIndex)
        val mBarChart = requireView().findViewById<BarChart>(R.id.bar_chart)
        ChartStyler.setEntries(mBarChart, barEntries)
        ChartStyler.setSuffixLabels(requireView().findViewById<BarChart>(R.id.bar_chart), unitStr)
        if (pageType == PAGE_TYPE_DAILY) {
            ChartStyler.setDateLabels(requireView().findViewById<BarChart>(R.id.bar_chart),barEntries)
        } else {
            ChartStyler.setIndexLabels(requireView().findViewById<BarChart>(R.id.bar_chart),barEntries)
        }
        // Highlights the bar whose x value equals highlightIndex in dataset 0, which is the slot
        // for the currently selected day or month.
        mBarChart.highlightValue(highlightIndex.toFloat(), 0)
        mBarChart.invalidate()
    }

    private fun updateDateText() {
        // The date is always formatted to day precision. The monthly page cuts it at the last '-',
        // so yyyy-MM-dd becomes yyyy/MM, and the daily page shows yyyy/MM/dd.
        val date = DateUtils2.formatMillis(selectedTime, "yyyy-MM-dd")
        if (pageType == PAGE_TYPE_DAILY) {
            requireView().findViewById<ImageTextView>(R.id.date_tv).text = date.replace('-', '/')
        } else {
            val i = date.lastIndexOf("-")
            val dateNew = date.substring(0, i).replace('-', '/')
            requireView().findViewById<ImageTextView>(R.id.date_tv).text = dateNew
        }
    }

    /**
     * Resets the labels and clears the chart while a new query is running. The total text is
     * formatted with an empty amount until updateTotalText fills it in.
     */
    private fun updateTotalLabel() {
        if (!viewCreated4) return
        requireView().findViewById<AppCompatTextView>(R.id.consume_tv).text = ""
        requireView().findViewById<AppCompatTextView>(R.id.consume_unit_tv).text = ""
        if (pageType == PAGE_TYPE_DAILY) {
            val month = DateUtils2.monthAbbreviation(selectedTime)
            requireView().findViewById<AppCompatTextView>(R.id.total_tv)
                .text = getString(R.string.device_device_month_total_info, month, "")
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            val year = calendar.get(Calendar.YEAR)

            requireView().findViewById<AppCompatTextView>(R.id.total_tv)
                .text = getString(R.string.device_device_year_total_info, year, "")
        }
        requireView().findViewById<BarChart>(R.id.bar_chart).clear()
    }

    /**
     * 更新总流量文本
     * @param trafficMap 时间-流量映射
     */
    private fun updateTotalText(trafficMap: LinkedHashMap<String, Long>) {
        // This is the sum of every slot in the map, so it is a total over the whole month or year,
        // not just the selected bar.
        var totalTraffic = 0L
        for (traffic in trafficMap.values) {
            totalTraffic += traffic
        }
        val totalTrafficStr = DisplayFormatter.formatSize(totalTraffic)
        if (pageType == PAGE_TYPE_DAILY) {
            val month = DateUtils2.monthAbbreviation(selectedTime)
            requireView().findViewById<AppCompatTextView>(R.id.total_tv)
                .text = getString(R.string.device_device_month_total_info, month, totalTrafficStr)
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            val year = calendar.get(Calendar.YEAR)
            requireView().findViewById<AppCompatTextView>(R.id.total_tv)
                .text = getString(R.string.device_device_year_total_info, year, totalTrafficStr)
        }
    }

    /**
     * 显示日期选择器
     */
    private fun showDatePicker() {
        // Each picker opens on the current selectedTime. Choosing a date updates the text, resets
        // the labels and starts a new query for the period containing that date.
        if (pageType == PAGE_TYPE_DAILY) {
            if (dayPicker == null) {
                dayPicker = PickerDialogHelper.createDatePicker(
                    host = requireActivity(),
                    minDate = minTime,
                    onDateSelected = { date ->
                        selectedTime = date.time
                        updateDateText()
                        updateTotalLabel()
                        observeTraffic()
                    },
                    onCancel = { dayPicker?.dismiss() },
                    onConfirm = {
                        dayPicker?.returnData()
                        dayPicker?.dismiss()
                    }
                )
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            dayPicker?.setDate(calendar)
            dayPicker?.show()
        } else {
            if (monthPicker == null) {
                monthPicker = PickerDialogHelper.createYearMonthPicker(
                    host = requireActivity(),
                    minDate = minTime,
                    onDateSelected = { date ->
                        selectedTime = date.time
                        updateDateText()
                        updateTotalLabel()
                        observeTraffic()
                    },
                    onCancel = { monthPicker?.dismiss() },
                    onConfirm = {
                        monthPicker?.returnData()
                        monthPicker?.dismiss()
                    }
                )
            }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            monthPicker?.setDate(calendar)
            monthPicker?.show()
        }
    }

    /**
     * 处理流量数据加载完成
     * @param trafficList 流量数据列表
     */
    private fun onTrafficLoaded(trafficList: List<DeviceTrafficEntity>) {
        // Pre-filling every slot with 0 makes the chart show a bar for each day or month even when
        // the server sends no entry for it.
        val trafficMap = linkedMapOf<String, Long>()
        var maxTraffic = 0L
        val limit: Int
        val month: Int
        // For the daily page, limit is the length of the selected month (28 to 31 days), and month
        // holds the selected day of the month. The inner string named month below shadows it only
        // inside this block.
        if (pageType == PAGE_TYPE_DAILY) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            limit = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            month = calendar.get(Calendar.DAY_OF_MONTH)
            val month = DateUtils2.formatMillis(selectedTime, "yyyy-MM-dd")
            // Keeps the text up to and including the last '-', giving a yyyy-MM- prefix, and then
            // appends two-digit days 01 to limit to build yyyy-MM-dd keys.
            val head =
                month.substring(0, month.lastIndexOf("-") + 1)
            for (day in 1..limit) {
                val cday = String.format(Locale.US, "%02d", day)
                trafficMap[head + cday] = 0
            }
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedTime
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. A selected month of March
            // gives MONTH 2, so month is 3 and the highlighted index is 2.
            month = calendar.get(Calendar.MONTH) + 1
            for (mon in 1..12) {
                val cyyyyMM = String.format(Locale.US, "%04d-%02d", year, mon)
                trafficMap[cyyyyMM] = 0
            }
        }
        // On the daily page, selecting day 15 gives index 14, which is the fifteenth bar.
        val highlightIndex = month - 1
        for (historyItem in trafficList) {

            val traffic = historyItem.operatorTraffic
            val timeMillis = historyItem.date
            val timeStr = if (pageType == PAGE_TYPE_DAILY)
                DateUtils2.formatMillis(timeMillis, "yyyy-MM-dd")
            else
                DateUtils2.formatMillis(timeMillis, "yyyy-MM")
            // Entries outside the pre-filled period are skipped. If two entries share a slot, the
            // later one overwrites the earlier one, but maxTraffic still keeps the larger of the
            // two.
            if (trafficMap.containsKey(timeStr)) {
                trafficMap[timeStr] = traffic
                maxTraffic = if (traffic > maxTraffic)
                    traffic
                else
                    maxTraffic
            }
        }
        drawChart(trafficMap, maxTraffic, highlightIndex)
        // 更新总流量
        updateTotalText(trafficMap)
    }

    /**
     * 设置可见性变化回调
     * @param visible 是否可见
     */
    override fun onVisibilityChanged(visible: Boolean) {
        // The deferred query runs only once. The flag is cleared before the work, so a later
        // visibility change does not repeat it.
        if (visible && pendingRefresh) {
            pendingRefresh = false
            clampTimeRange()
            updateTotalLabel()
            observeTraffic()
        }
    }

    /**
     * 设置了 minTime 时，查询时间不早于 minTime。
     */
    private fun clampTimeRange() {
        // This only raises values and never lowers them. For example, with minTime later than the
        // current time, both rangeStart and selectedTime move up to minTime.
        if (minTime <= 0) return
        if (rangeStart < minTime) rangeStart = minTime
        if (selectedTime < minTime) selectedTime = minTime
    }

    /**
     * 保存实例状态
     * @param outState 输出状态包
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The values are written into the arguments bundle instead of outState, so that onCreate
        // reads the device and bound back after the fragment is recreated. When there are no
        // arguments, nothing is saved.
        arguments?.apply {
            putInt(KEY_PAGE_TYPE, pageType)
            putString(KEY_DEVICE_NO, deviceNo)
            putLong(KEY_MIN_TIME, minTime)
        }
    }

    /**
     * 创建碎片时的初始化
     * @param savedInstanceState 保存的实例状态
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to the daily page, an empty device number and no lower time
        // bound.
        arguments?.let {
            pageType = it.getInt(KEY_PAGE_TYPE, PAGE_TYPE_DAILY)
            deviceNo = it.getString(KEY_DEVICE_NO, "") ?: ""
            minTime = it.getLong(KEY_MIN_TIME, 0L)
        }
    }

    /**
     * 销毁视图时的清理
     */
    override fun onDestroyView() {
        // The flag is cleared before the view goes away, so any later setDevice or picker callback
        // skips the view work instead of calling requireView on a destroyed view.
        viewCreated4 = false
        super.onDestroyView()
    }
}
