package com.vallero.tiancheng_utils.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Chat-style times: today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd";
 * with showTime the hour and minute follow the day ("昨天 09:30").
 */
object AmityTimeUtil {

    fun getChatTime(showTime: Boolean, timestamp: Long): String {
        val now = Calendar.getInstance()
        val time = Calendar.getInstance().apply { timeInMillis = timestamp }
        val sameYear = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
        val dayDiff = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR)
        val hourMinute = format("HH:mm", timestamp)
        val day = when {
            sameYear && dayDiff == 0 -> return hourMinute
            sameYear && dayDiff == 1 -> "昨天"
            sameYear -> format("MM-dd", timestamp)
            else -> format("yyyy-MM-dd", timestamp)
        }
        return if (showTime) "$day $hourMinute" else day
    }

    private fun format(pattern: String, timestamp: Long) =
        SimpleDateFormat(pattern, Locale.getDefault()).format(timestamp)
}
