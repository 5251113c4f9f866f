/*
 * Formats and parses dates and turns past times into relative Chinese labels. Strings are parsed
 * with a per-thread "yyyy-MM-dd HH:mm:ss" formatter. When the device zone is not GMT+8, the result
 * is shifted from GMT+8 to the device zone. It then goes to the private friendlyTime, which
 * compares it with now through a per-thread "yyyy-MM-dd" formatter and midnight-based day counts.
 * The ThreadLocal holders give each thread its own SimpleDateFormat, since one instance is not
 * safe to share between threads, while the other helpers build fresh formatters on each call.
 */
package com.vallero.tiancheng_utils.utils

import android.annotation.SuppressLint

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmOverloads

object TimeUtil {
    val isInEasternEightZones: Boolean
        get() {
            val defaultZone = TimeZone.getDefault()
            return defaultZone === TimeZone.getTimeZone("GMT+08")
        }

    /**
     * A new formatter is built per call, so any pattern is accepted, and an invalid pattern throws
     * IllegalArgumentException.
     */
    fun getDataTime(format: String): String {
        val df = SimpleDateFormat(format, Locale.getDefault())
        return df.format(Date())
    }

    // 时间格式化
    private val dateFormat: ThreadLocal<SimpleDateFormat?> =
        object : ThreadLocal<SimpleDateFormat?>() {
            override fun initialValue(): SimpleDateFormat {
                return newFormat()
            }

            @SuppressLint("ConstantLocale")
            fun newFormat(): SimpleDateFormat {
                return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            }
        }

    /**
     * 将字符串转位日期类型
     */
    fun toDate(sdate: String): Date? {
        // Uses the date-and-time pattern, so a string with no time part fails to parse and gives
        // null.
        return toDate(sdate, dateTimeFormat.get() ?: SimpleDateFormat("", Locale.CHINA))
    }

    fun toDate(sdate: String, dateFormater: SimpleDateFormat): Date? {
        try {
            // A ParseException yields null; parse(String) reads from the start and ignores
            // trailing text, so only a leading match is needed.
            return dateFormater.parse(sdate)
        } catch (e: ParseException) {
            return null
        }
    }

    // 以友好的方式显示时间
    fun friendlyTime(dateTime: Long): String {
        return friendlyTime(Date(dateTime))
    }

    // 以友好的方式显示时间
    fun friendlyTime(sdate: String): String {
        var time: Date? = null
        // Outside GMT+8, the parsed wall time is read as GMT+8 and moved into the device zone
        // before the comparison.
        if (isInEasternEightZones) {
            time = toDate(sdate)
        } else {
            time = TimeUtil.toDate(sdate)
            val oldZone = TimeZone.getTimeZone("GMT+08")
            val newZone = TimeZone.getDefault()
            time = transformTime(time, oldZone, newZone)
        }

        // Null covers both input that failed to parse and the shifted result of such input.
        if (time == null) {
            return "Unknown"
        }
        return friendlyTime(time)
    }

    // 时间格式化
    private val dateTimeFormat: ThreadLocal<SimpleDateFormat?> =
        object : ThreadLocal<SimpleDateFormat?>() {
            override fun initialValue(): SimpleDateFormat {
                return newFormat()
            }

            @SuppressLint("ConstantLocale")
            fun newFormat(): SimpleDateFormat {
                return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            }
        }


    // 以友好的方式显示时间
    private fun friendlyTime(time: Date): String {
        val now = Calendar.getInstance()
        val day = dateFormat.get()?.format(now.time)
        // On the same calendar day, times under an hour report whole minutes with a floor of 1,
        // and later ones report whole hours; 30 s ago gives "1分钟前" and 90 min ago gives "1小时前".
        if (day == dateFormat.get()?.format(time)) {
            val hour = ((now.timeInMillis - time.time) / (60 * 60 * 1000)).toInt()
            return if (hour == 0) Math.max(
                ((now.timeInMillis - time.time) / (60 * 1000)),
                1
            ).toString() + "分钟前"
            else hour.toString() + "小时前"
        }

        // Days are counted across local midnights (epoch millis plus the zone's offset, divided by
        // 86,400,000). 1 gives "昨天", 2 gives "前天 ", and older times give "yyyy-MM-dd HH:mm".
        val days = ((now.timeInMillis + now.timeZone.getOffset(now.timeInMillis)) / (60 * 60 * 1000 * 24) -
                (time.time + now.timeZone.getOffset(time.time)) / (60 * 60 * 1000 * 24)).toInt()
        // Gives the same minutes-or-hours output as the same-day branch above.
        if (days == 0) {
            val hour = ((now.timeInMillis - time.time) / (60 * 60 * 1000)).toInt()
            return if (hour == 0) Math.max(
                ((now.timeInMillis - time.time) / (60 * 1000)),
                1
            ).toString() + "分钟前"
            else hour.toString() + "小时前"
        } else if (days == 1) {
            return "昨天"
        } else if (days == 2) {
            return "前天 "
        } else {
            return longTimeToStringTime(time.time)
        }
    }

    // 时区转换
    fun transformTime(date: Date?, oldZone: TimeZone, newZone: TimeZone): Date? {
        var finalDate: Date? = null
        if (date != null) {
            // Subtracting the zone difference keeps the wall-clock reading; with old zone GMT+8
            // and new zone GMT+0, the offset is 8 h and the instant moves 8 h earlier. Null input
            // gives null.
            val timeOffset = oldZone.getOffset(date.time) - newZone.getOffset(date.time)
            finalDate = Date(date.time - timeOffset)
        }
        return finalDate
    }

    fun timestamp2DateFormat(timestamp: Long): String {
        return timestamp2String(timestamp, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
    }

    fun longTimeToStringTime(timestamp: Long): String {
        return timestamp2String(timestamp, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
    }

    /**
     * JvmOverloads adds a Java overload that takes only the timestamp and uses the full date-time
     * default.
     */
    @JvmOverloads
    fun timestamp2String(
        timestamp: Long,
        dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()),
    ): String {
        try {
            return dateFormat.format(timestamp)
        } catch (e: Exception) {
            // Formatting failures are printed and give "" instead of throwing.
            e.printStackTrace()
        }
        return ""
    }
}
