/*
 * Builds bottom-anchored picker dialogs on the pickerview library: date and year-month wheels
 * through TimePickerBuilder, and hour/minute or number columns through OptionsPickerBuilder. The
 * show* methods build a picker, restyle it with adjustDialogStyle, store it in timePickerRef or
 * optionsPickerRef and then show it. The custom layout's cancel and confirm buttons can reach the
 * picker only through those references, so each reference is set before the picker is shown and
 * cleared on dismiss. The create* methods instead return an unshown picker and leave cancel and
 * confirm to callbacks from the caller.
 */
package com.kk.trackerkt.ui.common.helper

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * 通用 Dialog 助手类，用于统一内部 Picker 的显示和样式。
 */
object PickerDialogHelper {

    /**
     * Holds the picker opened by showDatePicker, and the buttons wired in buildTimePicker read it.
     * Being weak, it does not keep the dialog or its Context reachable from this singleton.
     */
    private var timePickerRef: WeakReference<TimePickerView>? = null
    /**
     * One slot shared by showHourMinutePicker and showRangePicker, read by the button handlers
     * from buildOptionsPicker; it holds the options picker stored last.
     */
    private var optionsPickerRef: WeakReference<OptionsPickerView<*>>? = null

    /**
     * 调整对话框样式为底部弹出并充满宽度
     */
    private fun <T : BasePickerView> adjustDialogStyle(pickerView: T): T {
        // When isDialog() is false the picker is returned without any changes.
        if (pickerView.isDialog()) {
            // When getDialog returns null, the layout and window are left exactly as built.
            val dialog = pickerView.getDialog()
            dialog?.let {
                // 设置宽度充满屏幕
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
                )
                // Zero side margins let the container span the full width.
                params.leftMargin = 0
                params.rightMargin = 0
                val dialogContainer = pickerView.getDialogContainerLayout()
                // Replacing the container's params anchors it to the bottom of its FrameLayout at
                // full width.
                dialogContainer.layoutParams = params
                
                // 设置从底部弹出的动画和重力
                it.window?.apply {
                    // The window gravity matches the container gravity, and the animation style
                    // slides the sheet from the bottom edge.
                    setWindowAnimations(R.style.tracker_PickerDialogAnimation)
                    setGravity(Gravity.BOTTOM)
                }
            }
        }
        return pickerView
    }

    /**
     * 内部工具函数：构建时间选择器
     */
    private fun buildTimePicker(
        context: Context,
        startDate: Calendar?,
        endDate: Calendar?,
        onSelect: ((Date) -> Unit)?
    ): TimePickerBuilder {
        // The builder exists before any picker does, so these lambdas look the picker up through
        // timePickerRef when tapped. They act only once showDatePicker has stored it; otherwise
        // they just clear the field.
        return configureTimePickerBuilder(context, startDate, endDate, onSelect, {
            // 默认点击取消时直接释放引用
            timePickerRef?.get()?.dismiss()
            timePickerRef = null
        }, {
            timePickerRef?.get()?.let {
                // returnData hands the current wheel date to the builder's select listener, which
                // passes it on to onSelect before the dialog closes.
                it.returnData()
                it.dismiss()
            }
            // It is cleared here as well as in the dismiss listener, so either path leaves no
            // stale picker behind.
            timePickerRef = null
        })
    }

    private fun configureTimePickerBuilder(
        context: Context,
        startDate: Calendar?,
        endDate: Calendar?,
        onSelect: ((Date) -> Unit)?,
        onCancel: (() -> Unit)?,
        onConfirm: (() -> Unit)?
    ): TimePickerBuilder {
        // 结束时间早于开始时间时，将结束时间设为开始时间
        if (endDate != null && startDate != null && endDate.before(startDate)) {
            // This changes the caller's Calendar in place: a start on the 10th and an end on the
            // 1st both become the 10th, leaving one selectable day.
            endDate.timeInMillis = startDate.timeInMillis
        }
        // The picker shows year, month and day wheels with no unit labels. It opens on endDate,
        // which is the upper bound.
        return TimePickerBuilder(
            context
        ) { date, _ -> onSelect?.invoke(date) }
            .setTextColorCenter(context.getColor(R.color.tracker_picker_text_primary))
            .setTextColorOut(context.getColor(R.color.tracker_picker_text_secondary))
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel(null, null, null, null, null, null)
            .setRangDate(startDate, endDate)
            .setDate(endDate)
            .setLineSpacingMultiplier(1.8f)
            .isDialog(true)
            .setLayoutRes(R.layout.tracker_picker_time_layout) { v ->
                val tv_cancel = v.findViewById<Button>(R.id.tracker_cancel_button)
                // These buttons only invoke the lambdas passed in and never dismiss anything
                // themselves, so closing the dialog is up to onCancel and onConfirm.
                tv_cancel.setOnClickListener(object : DebounceClickListener() {
                    override fun onDebouncedClick(v: View) {
                        onCancel?.invoke()
                    }
                })
                val tv_confirm = v.findViewById<Button>(R.id.tracker_confirm_button)
                tv_confirm.setOnClickListener(object : DebounceClickListener() {
                    override fun onDebouncedClick(v: View) {
                        // 响应选中的时间变更
                        onConfirm?.invoke()
                    }
                })
            }
    }

    /**
     * 构建选项选择器
     */
    fun buildOptionsPicker(
        context: Context,
        @LayoutRes layoutRes: Int,
        listener: OnOptionsSelectListener
    ): OptionsPickerBuilder {
        // The handlers below look the picker up in optionsPickerRef rather than holding it, so
        // callers assign that field after build() and before show(), as both show methods here do.
        val builder = OptionsPickerBuilder(
            context,
            listener
        )
        builder.setTextColorCenter(context.getColor(R.color.tracker_picker_text_primary))
        builder.setTextColorOut(context.getColor(R.color.tracker_picker_text_secondary))
        builder.setLineSpacingMultiplier(1.8f)
        builder.isDialog(true)
        builder.setLayoutRes(layoutRes) { v ->
            val tv_cancel = v.findViewById<Button>(R.id.tracker_cancel_button)
            tv_cancel.setOnClickListener(object : DebounceClickListener() {
                override fun onDebouncedClick(v: View) {
                    optionsPickerRef?.get()?.dismiss()
                    optionsPickerRef = null
                }
            })
            val tv_confirm = v.findViewById<Button>(R.id.tracker_confirm_button)
            tv_confirm.setOnClickListener(object : DebounceClickListener() {
                override fun onDebouncedClick(v: View) {
                    // returnData passes the selected wheel indices to the listener given to this
                    // method, and the dialog closes afterwards.
                    optionsPickerRef?.get()?.let {
                        it.returnData()
                        it.dismiss()
                    }
                    optionsPickerRef = null
                }
            })
        }
        return builder
    }

    /**
     * 创建年月选择器
     */
    fun createYearMonthPicker(
        host: Context,
        minDate: Long,
        onDateSelected: ((Date) -> Unit)?,
        onCancel: (() -> Unit)?,
        onConfirm: (() -> Unit)?
    ): TimePickerView {
        // Both bounds use the current time zone. The upper bound is now, and the lower bound is
        // minDate.
        val endCal = Calendar.getInstance()

        val startCal = Calendar.getInstance()
        // The lower bound is minDate and the upper bound is now. If minDate is later than now,
        // configureTimePickerBuilder raises the upper bound to minDate.
        startCal.timeInMillis = minDate
        
        val builder = configureTimePickerBuilder(host, startCal, endCal, onDateSelected, onCancel, onConfirm)
        // This is called after configureTimePickerBuilder, so this flag array is the last one
        // passed to setType.
        builder.setType(booleanArrayOf(true, true, false, false, false, false))
        
        // The picker is never stored in timePickerRef, so dismissing and confirming depend
        // entirely on the onCancel and onConfirm passed in.
        val picker = builder.build()
        adjustDialogStyle(picker)
        // 注意：不要在这里调用 picker.show()，由使用者决定何时显示。
        return picker
    }

    /**
     * 创建日期选择器
     */
    fun createDatePicker(
        host: Context,
        minDate: Long,
        onDateSelected: ((Date) -> Unit)?,
        onCancel: (() -> Unit)?,
        onConfirm: (() -> Unit)?
    ): TimePickerView {
        val endCal = Calendar.getInstance()

        val startCal = Calendar.getInstance()
        startCal.timeInMillis = minDate
        
        // The year, month and day wheels set by configureTimePickerBuilder are kept, unlike in
        // createYearMonthPicker.
        val builder = configureTimePickerBuilder(host, startCal, endCal, onDateSelected, onCancel, onConfirm)
        
        val picker = builder.build()
        adjustDialogStyle(picker)
        // 注意：不要在这里调用 picker.show()，由使用者决定何时显示。
        return picker
    }

    /**
     * 显示 24 小时的小时/分钟组合选择器
     */
    fun showHourMinutePicker(
        context: Context,
        minTime: Long,
        maxTime: Long,
        initialTime: Long,
        onSelect: ((Date) -> Unit)?
    ) {
        val minCal = Calendar.getInstance()
        minCal.timeInMillis = minTime
        // Only hour of day and minute are kept from each bound, and the date part is dropped;
        // maxTime at 12:59 gives maxH 12 and maxM 59.
        val minH = minCal.get(Calendar.HOUR_OF_DAY)
        val minM = minCal.get(Calendar.MINUTE)

        val maxCal = Calendar.getInstance()
        maxCal.timeInMillis = maxTime
        val maxH = maxCal.get(Calendar.HOUR_OF_DAY)
        val maxM = maxCal.get(Calendar.MINUTE)

        val initCal = Calendar.getInstance()
        initCal.timeInMillis = initialTime
        var initH = initCal.get(Calendar.HOUR_OF_DAY)
        var initM = initCal.get(Calendar.MINUTE)

        // 约束修正：如果 max 小于 min，强制 max = min，即允许 0 长度
        val finalMaxH = if (maxH < minH) minH else maxH
        // An inverted range collapses to its minimum. For min 09:30 and max 08:10, or min 09:30
        // and max 09:10, the result is 09:30 to 09:30.
        val finalMaxM = if (maxH < minH || (finalMaxH == minH && maxM < minM)) minM else maxM

        // The start time is raised to the minimum first and then lowered to the maximum, so it
        // ends up inside the corrected range.
        if (initH < minH || (initH == minH && initM < minM)) {
            initH = minH
            initM = minM
        }
        if (initH > finalMaxH || (initH == finalMaxH && initM > finalMaxM)) {
            initH = finalMaxH
            initM = finalMaxM
        }

        // Every minute is offered for hours that are strictly between the two bounds.
        val allMinutes = mutableListOf<Int>()
        for (i in 0..59) allMinutes.add(i)

        val hoursList = mutableListOf<Int>()
        val minutesList = mutableListOf<List<Int>>()
        // Both indices stay 0 if no hour and minute pair matches the start time.
        var initHIndex = 0
        var initMIndex = 0

        var currentHourIndex = 0
        // Only the first and last hours are trimmed. For 00:40 to 12:59, hour 0 gets minutes 40–59
        // (20 items), hours 1–11 get all 60, and hour 12 gets 0–59.
        for (h in minH..finalMaxH) {
            hoursList.add(h)
            
            val minuteOptions = mutableListOf<Int>()
            // When both bounds fall in the same hour, one column runs from minM to finalMaxM; for
            // 09:30 to 09:30, that is the single minute 30.
            if (h == minH && h == finalMaxH) {
                for (m in minM..finalMaxM) {
                    minuteOptions.add(m)
                    if (h == initH && m == initM) {
                        initHIndex = currentHourIndex
                        initMIndex = minuteOptions.size - 1
                    }
                }
            } else if (h == minH) {
                for (m in minM..59) {
                    minuteOptions.add(m)
                    if (h == initH && m == initM) {
                        initHIndex = currentHourIndex
                        initMIndex = minuteOptions.size - 1
                    }
                }
            } else if (h == finalMaxH) {
                for (m in 0..finalMaxM) {
                    minuteOptions.add(m)
                    if (h == initH && m == initM) {
                        initHIndex = currentHourIndex
                        initMIndex = minuteOptions.size - 1
                    }
                }
            } else {
                minuteOptions.addAll(allMinutes)
                if (h == initH) {
                    // A middle hour's list starts at 0, so a minute's index equals the minute
                    // itself.
                    initMIndex = initM
                    initHIndex = currentHourIndex
                }
            }
            
            minutesList.add(minuteOptions)
            currentHourIndex++
        }

        // The wheel indices are turned back into values. The Date is today with that hour and
        // minute, while seconds and milliseconds keep their current values.
        val builder = buildOptionsPicker(context, R.layout.tracker_picker_hour_minute_layout) { options1, options2, _, _ ->
            if (onSelect != null) {
                val h = hoursList[options1]
                val m = minutesList[options1][options2]
                
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, h)
                cal.set(Calendar.MINUTE, m)
                onSelect.invoke(cal.time)
            }
        }

        // The starting positions are indices into hoursList and into that hour's minute list, not
        // clock values.
        builder.setSelectOptions(initHIndex, initMIndex)
        builder.setLabels(context.getString(R.string.tracker_unit_hour_suffix), context.getString(R.string.tracker_unit_minute_suffix), null)
        
        val picker = builder.build<Int>()
        adjustDialogStyle(picker)
        // The reference is stored before show(), so the cancel and confirm listeners can find this
        // picker.
        optionsPickerRef = WeakReference(picker)
        // Dismissing the dialog in any way clears the shared slot, so a later tap cannot reach a
        // closed picker.
        picker.setOnDismissListener { _ ->
            optionsPickerRef = null
        }
        // setPicker links the columns, so the minute wheel shows the list that belongs to the
        // selected hour.
        picker.setPicker(hoursList, minutesList)
        picker.show()
    }

    /**
     * 选择器中显示的数字项，toString() 提供显示文本
     */
    class PickerNumber(val value: Int) {
        override fun toString(): String = value.toString()
    }

    /**
     * 显示由整数范围和 0~9 两列组成的数字选择器
     */
    fun showRangePicker(
        context: Context,
        minVal: Int,
        maxVal: Int,
        defaultVal: Int,
        onSelect: ((Int, Int) -> Unit)?
    ) {
        // The first column runs from minVal to maxVal inclusive. Values 0, 300 and 15 give 301
        // entries with 15 at index 15. If minVal is greater than maxVal, the list is empty and the
        // index stays 0.
        val opts1 = mutableListOf<PickerNumber>()
        var selectedInit = 0
        if (minVal <= maxVal) {
            for (i in minVal..maxVal) {
                opts1.add(PickerNumber(i))
                // A defaultVal outside the range leaves the selection at the first entry.
                if (i == defaultVal) selectedInit = opts1.size - 1
            }
        }

        // The second column is always 0 through 9, whatever the range.
        val opts2 = mutableListOf<PickerNumber>()
        for (i in 0..9) {
            opts2.add(PickerNumber(i))
        }

        val builder = buildOptionsPicker(context, R.layout.tracker_picker_heart_layout) { options1, options2, _, _ ->
            if (onSelect != null) {
                // The wheel indices are mapped back to the stored values, and both go to onSelect
                // as a pair.
                val v1 = opts1[options1].value
                val v2 = opts2[options2].value
                onSelect.invoke(v1, v2)
            }
        }
        // The second column always opens on 0.
        builder.setSelectOptions(selectedInit, 0)
        
        val picker = builder.build<PickerNumber>()
        adjustDialogStyle(picker)
        optionsPickerRef = WeakReference(picker)
        picker.setOnDismissListener { _ ->
            optionsPickerRef = null
        }
        // setNPicker makes the two columns independent, so the second column does not change with
        // the first.
        picker.setNPicker(opts1, opts2, null)
        picker.show()
    }

    /**
     * 显示日期选择器
     */
    fun showDatePicker(
        context: Context,
        onSelect: ((Date) -> Unit)?
    ) {
        // 不限制开始日期，结束日期为当前时间
        val pvTime = buildTimePicker(context, null, Calendar.getInstance(), onSelect).build()
        adjustDialogStyle(pvTime)
        timePickerRef = WeakReference(pvTime)
        // Dismissing the dialog clears the reference, so the buttons built in buildTimePicker
        // cannot act on a closed picker.
        pvTime.setOnDismissListener { _ ->
            timePickerRef = null
        }
        // The reference is set before show(), which the cancel and confirm handlers in
        // buildTimePicker rely on.
        pvTime.show()
    }
}
