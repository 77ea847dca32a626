package com.cytaria.accounting.immediately.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object JDDateUtil {

    private const val DAY_MS = 24 * 60 * 60 * 1000L

    /**
     * Parses str with pattern; throws ParseException when it does not match.
     */
    fun strToDate(str: String?, pattern: String): Date =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(str ?: "")!!

    /**
     * date moved by days (negative moves back).
     */
    fun appendTime(date: Date, days: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.DAY_OF_MONTH, days)
        return calendar.time
    }

    /**
     * Whole days from start to end, both "yyyy-MM-dd"; negative when end is earlier.
     */
    fun getIntervalDays(start: String, end: String): Int {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        return ((format.parse(end)!!.time - format.parse(start)!!.time) / DAY_MS).toInt()
    }
}
