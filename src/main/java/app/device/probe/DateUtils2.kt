/*
 * Date and time helpers: a calendar-aware day difference, hour and minute extraction, short
 * duration text built from localized unit strings, and formatting, parsing and converting through
 * one SimpleDateFormat per thread. The pattern overloads of format, formatMillis and parse all go
 * through cachedFormat, which reapplies the pattern on every call. A returned format is therefore
 * only meaningful until the next pattern call on the same thread. Parse failures are printed and
 * turned into null, and convert turns them into an empty string.
 */
package app.device.probe

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import app.device.R
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 日期相关工具类
 */
object DateUtils2 {

  /**
   * Holds one SimpleDateFormat per thread, created with the default locale on first use; each
   * later call overwrites its pattern.
   */
  private val formatCache: ThreadLocal<SimpleDateFormat> =
      ThreadLocal()

  /**
   * 返回两个日期之间的天数, 参数顺序不影响结果
   */
  @JvmStatic
  fun daysBetween(timeA: Long, timeB: Long): Long {
    // Swapping puts the later time in a, so a - b is never negative, which is why argument order
    // does not change the result.
    var a = timeA
    var b = timeB
    if (a < b) {
      val c = a
      a = b
      b = c
    }

    // 不足一天时, 需要通过 Calendar 的 DAY_OF_MONTH 进行判断
    // 如果不一致, 则相差一天
    var days = TimeUnit.MILLISECONDS.toDays(a - b)
    // Example: 23:00 and 01:00 the next day are 2 hours apart, so toDays gives 0, but their days
    // of month differ, so 1 is returned; two times on the same calendar day give 0.
    if (days <= 0) {
      val calendarA = Calendar.getInstance()
      calendarA.timeInMillis = a
      val calendarB = Calendar.getInstance()
      calendarB.timeInMillis = b
      if (calendarA.get(Calendar.DAY_OF_MONTH) != calendarB.get(Calendar.DAY_OF_MONTH)) {
        days = 1
      }
    }
    return days
  }

  @JvmStatic
  fun timeOfDayMillis(date: Date): Long {
    val calendar = Calendar.getInstance()
    calendar.time = date
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    // Seconds and milliseconds are dropped; e.g. 14:30:45 gives 14 * 3600000 + 30 * 60000 =
    // 52200000.
    return hour * DateUtils.HOUR_IN_MILLIS + minute * DateUtils.MINUTE_IN_MILLIS
  }

  /**
   * 获取月份简写
   */
  @JvmStatic
  fun monthAbbreviation(timeMillis: Long): String {
    return SimpleDateFormat("MMM", Locale.getDefault()).format(Date(timeMillis))
  }

  /**
   * 不足一分钟时输出秒数
   */
  @JvmStatic
  fun formatDurationOrSeconds(context: Context, durationMillis: Long): String {
    var text = formatDuration(context, durationMillis)
    if (TextUtils.isEmpty(text)) {
      // Reached only when formatDuration returned empty, that is for non-positive input or less
      // than a minute; e.g. 42500 ms gives 42500 % 60000 / 1000 = 42.
      val seconds = durationMillis % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS
      val secondsUnit = context.getString(R.string.core_second)
      text = "$seconds$secondsUnit"
    }
    return text
  }

  /**
   * 输出小时和分钟
   */
  @JvmStatic
  fun formatDuration(context: Context, durationMillis: Long): String {
    if (durationMillis <= 0) return ""
    val sb = StringBuilder()
    // Example: 3725000 ms gives hour 1 and minute 3725000 % 3600000 / 60000 = 2, so the text is 1
    // plus the hour unit, then 2 plus the minute unit; seconds are never shown here.
    val hour = durationMillis / DateUtils.HOUR_IN_MILLIS
    if (hour > 0) {
      sb.append(hour)
      sb.append(context.getString(R.string.core_hour))
    }
    val minute =
      durationMillis % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS
    if (minute > 0) {
      sb.append(minute)
      sb.append(context.getString(R.string.core_minute))
    }
    // Drops one trailing space character, which can only come from the end of a localized unit
    // string.
    if (sb.isNotEmpty() && Character.isSpaceChar(sb[sb.length - 1])) {
      sb.deleteCharAt(sb.length - 1)
    }
    return sb.toString()
  }

  @JvmStatic
  fun format(
      date: Date,
      pattern: String
  ): String {
    return format(date, cachedFormat(pattern))
  }

  @JvmStatic
  fun format(date: Date, format: DateFormat): String {
    return format.format(date)
  }

  @JvmStatic
  fun formatMillis(
      timeMillis: Long,
      pattern: String
  ): String {
    return formatMillis(timeMillis, cachedFormat(pattern))
  }

  @JvmStatic
  fun formatMillis(
      timeMillis: Long,
      format: DateFormat
  ): String {
    return format.format(Date(timeMillis))
  }

  @JvmStatic
  fun parse(
      time: String,
      pattern: String
  ): Date? {
    return parse(time, cachedFormat(pattern))
  }

  @JvmStatic
  fun parse(
      time: String,
      format: DateFormat
  ): Date? {
    // Only ParseException is caught; it is printed and null is returned.
    var date: Date? = null
    try {
      date = format.parse(time)
    } catch (e: ParseException) {
      e.printStackTrace()
    }
    return date
  }

  @JvmStatic
  fun convert(
      time: String,
      srcPattern: String,
      dstPattern: String
  ): String {
    // An unparseable input yields an empty string rather than null.
    return parse(time, srcPattern)?.let { format(it, dstPattern) } ?: ""
  }

  private fun cachedFormat(pattern: String): SimpleDateFormat {
    // Reuses the thread's instance and changes its pattern in place, so a caller must finish with
    // one pattern before asking for another on the same thread.
    var format = formatCache.get()
    if (format == null) {
      format = SimpleDateFormat(pattern, Locale.getDefault())
      formatCache.set(format)
    } else {
      format.applyPattern(pattern)
    }
    return format
  }
}
