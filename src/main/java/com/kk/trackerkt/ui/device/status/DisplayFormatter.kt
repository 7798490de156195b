/*
 * Turns raw device readings into display text, styled spans, string or colour resource ids and
 * yes/no checks, and keeps no state between calls. The span methods build a SpanBuilder through
 * appendValue and return its build() result. The plain-text methods repeat the same rules without
 * styling or the space before the unit. A reading of -1 means no value and is shown as a dash
 * placeholder with its unit. The byte-size helpers all use the same 1024-based steps, so an index
 * from getSizeUnitIndex matches both getSizeUnitName and toUnitValue.
 */
package com.kk.trackerkt.ui.device.status

import android.location.Location
import android.text.SpannableStringBuilder
import android.webkit.URLUtil
import android.widget.EditText
import app.device.probe.InputFilters
import app.device.probe.SpanBuilder
import com.kk.trackerkt.R
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.AppConstants
import java.util.Calendar
import java.util.Locale

object DisplayFormatter {

    /**
     * Both filters come from AppConstants. The length limit counts bytes, not characters, so a
     * character that encodes to several bytes uses up more of it.
     */
    fun restrictInput(editText: EditText) {
        InputFilters.addFilters(
            editText,
            arrayOf(InputFilters.regexFilter(AppConstants.namePattern),
            InputFilters.maxByteLengthFilter(AppConstants.count20))
        )
    }

    /**
     * Uses the largest unit the size reaches, with two decimals, and plain bytes below 1024. For
     * example, 1536 becomes 1.50KB and 1023 becomes 1023B.
     */
    fun formatSize(size: Long): String = when {
        size >= 1073741824L -> String.format(Locale.US, "%.2fGB", size.toFloat() / 1073741824L)
        size >= 1048576L -> String.format(Locale.US, "%.2fMB", size.toFloat() / 1048576L)
        size >= 1024L -> String.format(Locale.US, "%.2fKB", size.toFloat() / 1024L)
        else -> String.format(Locale.US, "%.0fB", size.toFloat() / 1L)
    }

    /**
     * Uses the same steps as formatSize but returns the number and the unit separately so each can
     * be shown on its own, e.g. 1536 gives ["1.50", "KB"].
     */
    fun splitSize(size: Long): Array<String> = when {
        size >= 1073741824L -> arrayOf(String.format(Locale.US, "%.2f", size.toFloat() / 1073741824L), "GB")
        size >= 1048576L -> arrayOf(String.format(Locale.US, "%.2f", size.toFloat() / 1048576L), "MB")
        size >= 1024L -> arrayOf(String.format(Locale.US, "%.2f", size.toFloat() / 1024L), "KB")
        else -> arrayOf(String.format(Locale.US, "%.0f", size.toFloat() / 1L), "B")
    }

    /**
     * Returns a string resource id. isNormalState only matters when isStatusOverride is set;
     * otherwise the result is un_sub whatever the state.
     */
    fun getDeviceStateText(status: DeviceEntity): Int = if (status.isStatusOverride) {
        if (status.isNormalState) R.string.norm else R.string.alert
    } else {
        R.string.un_sub
    }

    /**
     * Moves now back by 29 calendar days and keeps the current time of day.
     */
    fun getThirtyDaysAgoMillis(): Long =
        Calendar.getInstance().apply { add(Calendar.DATE, -29) }.timeInMillis

    /** The network mark of a device: a solid status colour, online or offline. */
    fun networkIconRes(status: DeviceEntity): Int = when (status.deviceStatus) {
        // Only deviceStatus 1 and 2 count as online; 0 and every other value fall to offline.
        1, 2 -> R.color.statusOnLine
        else -> R.color.statusOffLine
    }

    // Appends a value and its unit, each with optional color and size, separated by a space
    private fun appendValue(
        spanBuilder: SpanBuilder,
        main: String,
        unit: String,
        textSize1: Int,
        textSize2: Int,
        textColor1: Int,
        textColor2: Int,
        spacePx: Int
    ) {
        spanBuilder.setText(main)
        // A value of 0 for a colour or size means keep the default, so colour int 0 (fully
        // transparent) can never be applied here.
        if (textColor1 != 0) spanBuilder.setForegroundColor(textColor1)
        if (textSize1 != 0) spanBuilder.setAbsoluteSize(textSize1, false)
        spanBuilder.addSpace(spacePx)
        spanBuilder.setText(unit)
        if (textColor2 != 0) spanBuilder.setForegroundColor(textColor2)
        if (textSize2 != 0) spanBuilder.setAbsoluteSize(textSize2, false)
    }

    fun formatCalories(
        calorie: Long,
        textSize1: Int,
        textSize2: Int,
        textColor1: Int,
        textColor2: Int,
        spacePx: Int
    ): SpannableStringBuilder {
        val sb = SpanBuilder()
        // -1 means no reading and shows the dash placeholder instead of a number.
        if (calorie == -1L) {
            appendValue(sb, "\u2014\u2014", "Kcal", textSize1, textSize2, textColor1, textColor2, spacePx)
        } else {
            appendValue(sb, calorie.toString(), "Kcal", textSize1, textSize2, textColor1, textColor2, spacePx)
        }
        return sb.build()
    }

    fun formatDistance(
        distance: Long,
        textSize1: Int,
        textSize2: Int,
        textColor1: Int,
        textColor2: Int,
        spacePx: Int
    ): SpannableStringBuilder {
        val sb = SpanBuilder()
        when {
            distance == -1L -> appendValue(sb, "\u2014\u2014", "m", textSize1, textSize2, textColor1, textColor2, spacePx)
            // Metres become kilometres from 1000 up: 1234 gives 1.23 Km, while 150000 gives 150 Km
            // because the whole part has reached 100 and decimals are dropped.
            distance >= 1000L -> {
                val d = distance.toDouble() / 1000.0
                val value = if (d.toLong() >= 100) String.format(Locale.US, "%.0f", d) else String.format(Locale.US, "%.2f", d)
                appendValue(sb, value, "Km", textSize1, textSize2, textColor1, textColor2, spacePx)
            }
            else -> appendValue(sb, distance.toString(), "m", textSize1, textSize2, textColor1, textColor2, spacePx)
        }
        return sb.build()
    }

    /**
     * Follows the same rules as formatDistance but with no space before the unit: 1234 gives
     * 1.23Km and 500 gives 500m.
     */
    fun formatDistanceText(distance: Long): String = when {
        distance == -1L -> "\u2014\u2014m"
        distance >= 1000L -> {
            val d = distance.toDouble() / 1000.0
            (if (d.toLong() >= 100) String.format(Locale.US, "%.0f", d) else String.format(Locale.US, "%.2f", d)) + "Km"
        }
        else -> "${distance}m"
    }

    fun formatDuration(
        duration: Long,
        textSize1: Int,
        textSize2: Int,
        textColor1: Int,
        textColor2: Int,
        spacePx: Int
    ): SpannableStringBuilder {
        val sb = SpanBuilder()
        if (duration == -1L) {
            appendValue(sb, "\u2014\u2014", "min", textSize1, textSize2, textColor1, textColor2, spacePx)
        } else {
            // Duration is in seconds, and leftover seconds are dropped. For example, 3725 s is 62
            // minutes, which shows as 1 h and 2 min; 59 s shows as 0 min.
            val minutes = duration / 60L
            val hours = minutes / 60
            val remainMinutes = minutes % 60
            if (hours > 0) appendValue(sb, hours.toString(), "h", textSize1, textSize2, textColor1, textColor2, spacePx)
            // An extra gap separates the hour group from the minute group; it is skipped when
            // there are no whole hours.
            if (hours > 0) sb.addSpace(spacePx)
            appendValue(sb, remainMinutes.toString(), "min", textSize1, textSize2, textColor1, textColor2, spacePx)
        }
        return sb.build()
    }

    /**
     * Uses the same split as formatDuration: 3725 gives 1h 2min, 120 gives 2min and -1 gives the
     * placeholder.
     */
    fun formatDurationText(duration: Long): String {
        if (duration == -1L) return "\u2014\u2014min"
        val minutes = duration / 60L
        val hours = minutes / 60
        val remainMinutes = minutes % 60
        val sb = StringBuilder()
        if (hours > 0) sb.append(hours).append("h")
        if (hours > 0) sb.append(" ")
        sb.append(remainMinutes).append("min")
        return sb.toString()
    }

    // Text size steps down as the number grows; each display mode has its own steps
    fun getTextScale(number: Int): Float {
        // Small-text mode is checked first, so it wins if the large-text flag is also set. With
        // neither flag, 120 gives 17.5f.
        val mode = AppConfig.isSmallTextMode()
        when {
            mode -> {
                return when {
                    number <= 50 -> 18.5f
                    number <= 100 -> 17.5f
                    number <= 150 -> 17f
                    number <= 250 -> 16.5f
                    number <= 450 -> 15.5f
                    number <= 650 -> 15f
                    else -> 14.5f
                }
            }
            AppConfig.isLargeTextMode() -> {
                return when {
                    number <= 50 -> 20f
                    number <= 100 -> 19.5f
                    number <= 150 -> 19f
                    number <= 300 -> 18f
                    number <= 400 -> 17.5f
                    number <= 550 -> 17f
                    number <= 750 -> 16.5f
                    else -> 16f
                }
            }
            else -> {
                return when {
                    number <= 50 -> 19f
                    number <= 100 -> 18f
                    number <= 150 -> 17.5f
                    number <= 250 -> 17f
                    number <= 350 -> 16.5f
                    number <= 500 -> 16f
                    number <= 700 -> 15.5f
                    number <= 900 -> 15f
                    else -> 14.5f
                }
            }
        }
    }

    /**
     * The limit is inclusive, and isLowPower uses exactly the same test.
     */
    fun isWithinLimit(count: Int): Boolean = count <= AppConstants.size30
    fun isLowPower(power: Int): Boolean = isWithinLimit(power)

    /**
     * Both ends are exclusive, so a value equal to size30 counts as low and not middle. The two
     * checks never both hold.
     */
    fun isBetweenLimits(count: Int): Boolean = count > AppConstants.size30 && count < AppConstants.limit100
    fun isMiddlePower(power: Int): Boolean = isBetweenLimits(power)

    fun isWithinTenMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Boolean {
        val results = FloatArray(1)
        // Location.distanceBetween writes the distance in metres to results[0]. Exactly 10 m does
        // not count as within.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results)
        return results[0] < 10
    }

    fun isValidUrl(url: String?): Boolean = URLUtil.isValidUrl(url)

    /**
     * Uses the same steps as formatSize. For example, 5 MB gives index 2, which maps to MB in
     * getSizeUnitName and to 1048576 in toUnitValue.
     */
    fun getSizeUnitIndex(size: Long): Int = when {
        size >= 1073741824L -> 3
        size >= 1048576L -> 2
        size >= 1024L -> 1
        else -> 0
    }

    fun getSizeUnitName(index: Int): String = when (index) {
        3 -> "GB"
        2 -> "MB"
        1 -> "KB"
        else -> "B"
    }

    /**
     * The index is not checked against size, so a mismatched index gives a value in the wrong
     * unit. Any index other than 1 to 3 divides by 1.
     */
    fun toUnitValue(size: Long, index: Int): Float {
        val divisor = when (index) {
            3 -> 1073741824L
            2 -> 1048576L
            1 -> 1024L
            else -> 1L
        }
        return size.toFloat() / divisor
    }
}
