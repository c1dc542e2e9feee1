/*
 * Formats dates and times as strings. Three helpers format a given ThreeTen LocalDateTime with
 * fixed patterns: a date only, a 14-digit stamp, or a 6-digit time. getCurrentDate formats the
 * current moment with a pattern from the caller, using java.time where the platform has it and
 * SimpleDateFormat otherwise.
 */
package com.dratavo.code.utils

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateTimeUtil {

    fun localDateTimeToDateStr(localDateTime: LocalDateTime): String {
        return localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
    }

    fun localDateTimeToDateStrNoSep(localDateTime: LocalDateTime): String {
        //yyyyMMddHHmmss
        return localDateTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
    }

    fun localDateTimeToTimeStrNoSep(localDateTime: LocalDateTime): String {
        //HHmmss
        return localDateTime.format(DateTimeFormatter.ofPattern("HHmmss"))
    }

    /**
     * The same pattern string goes to either formatter, so it must use letters both read alike.
     * The default gives the date, a space, and 24-hour time with seconds, 19 characters in all.
     */
    fun getCurrentDate(format: String = "yyyy-MM-dd HH:mm:ss"): String {
        // java.time exists only from API 26 (O), so older devices take the Date path, formatted
        // with the default locale and time zone.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val current = java.time.LocalDateTime.now()
            val formatter = java.time.format.DateTimeFormatter.ofPattern(format)
            current.format(formatter)
        } else {
            val currentDate = Date()
            val formatter = SimpleDateFormat(format)
            formatter.format(currentDate)
        }
    }
}
