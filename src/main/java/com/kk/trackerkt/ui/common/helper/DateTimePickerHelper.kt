/*
 * Opens two picker dialogs through PickerDialogHelper with fixed bounds, passing the caller's
 * callback through unchanged: an hour/minute picker built from calendars for today, and a
 * whole-number picker with an extra 0–9 column.
 */
package com.kk.trackerkt.ui.common.helper

import android.content.Context
import java.util.Calendar
import java.util.Date

object DateTimePickerHelper {
    fun showTimeOfDayPicker(context: Context, timeMillis: Long, onSelect: ((Date) -> Unit)?) {
        val c = Calendar.getInstance()
        c.timeInMillis = timeMillis
        // Only the minute of timeMillis is read, and it becomes the lower bound's minute. For
        // timeMillis at 08:40, the range is 00:40 to 12:59, and the 00:15 start is raised to
        // 00:40.
        val minute = c.get(Calendar.MINUTE)

        val minCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, minute)
        }
        val maxCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            set(Calendar.MINUTE, 59)
        }
        val initCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 15)
        }

        PickerDialogHelper.showHourMinutePicker(
            context,
            minCal.timeInMillis,
            maxCal.timeInMillis,
            initCal.timeInMillis,
            onSelect
        )
    }

    fun showDurationPicker(context: Context, onSelect: ((Int, Int) -> Unit)?) {
        PickerDialogHelper.showRangePicker(context, 0, 300, 15, onSelect)
    }
}
