/*
 * Turns text into a korlibs DateTime, falling back to a date alone when no date-time pattern fits.
 */
package ai.garrovio.tools.datetime

import korlibs.time.DateTime
import java.time.LocalDateTime

private val readDateTime by lazy { Formats.parser(Formats.dateTimePatterns, LocalDateTime::parse) }

/**
 * Reads the text as a date and time in one of [Formats.dateTimePatterns], e.g.
 * "2024-03-15T13:45:10" or "2024-03-15 13:45"; a date alone gives its midnight. A trailing "Z" or
 * UTC offset is dropped: the fields are kept as written. Null when the text is no date-time.
 */
fun String.parseDateTime(): DateTime? {
    // No pattern has an offset field, so the offset is removed first: "2024-03-15T13:45:10+02:00"
    // becomes "2024-03-15T13:45:10".
    val text = trim().replace(OFFSET, "")
    val local = readDateTime(text)
        ?: text.parseDate()?.let { return DateTime(it.year, it.month1, it.day) }
        ?: return null
    // Nanoseconds are truncated to milliseconds: 123456789 ns gives 123 ms.
    return DateTime(local.year, local.monthValue, local.dayOfMonth, local.hour, local.minute, local.second, local.nano / 1_000_000)
}

/**
 * The lookbehind needs a :mm or :ss field right before the offset, so the year in "15-03-2024" is
 * not taken for an offset -2024.
 */
private val OFFSET = Regex("(?<=:\\d\\d(?:\\.\\d{1,9})?)(Z|[+-]\\d{2}:?\\d{2})$")
