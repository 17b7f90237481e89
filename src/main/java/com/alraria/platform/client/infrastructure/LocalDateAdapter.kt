package com.alraria.platform.client.infrastructure

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class LocalDateAdapter {
    @ToJson
    fun toJson(value: LocalDate): String {
        return DateTimeFormatter.ISO_LOCAL_DATE.format(value)
    }

    @FromJson
    fun fromJson(value: String): LocalDate {
        // Throws DateTimeParseException for text not in ISO-8601 form.
        return LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE)
    }
}
