/*
 * Lets Room store LocalDateTime columns as ISO-8601 text and read them back, with null kept as
 * null in both directions.
 */
package com.dratavo.code.database.converters

import androidx.room.TypeConverter
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

object LocalDateTimeConverter {
    private val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    @TypeConverter
    @JvmStatic
    fun toLocalDateTime(value: String?): LocalDateTime? {
        // Malformed text makes parse throw a DateTimeParseException.
        return if (value == null) null
        else formatter.parse(value, LocalDateTime::from)
    }

    @TypeConverter
    @JvmStatic
    fun fromLocalDateTime(date: LocalDateTime?): String? {
        return date?.format(formatter)
    }
}
