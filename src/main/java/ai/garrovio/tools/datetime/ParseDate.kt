package ai.garrovio.tools.datetime

import korlibs.time.Date
import java.time.LocalDate

private val dateFormatters by lazy { Formats.formatters(Formats.datePatterns) }

/**
 * Reads the text as a date in one of [Formats.datePatterns], e.g. "2024-03-15" or "15.03.2024";
 * null when it is no valid date.
 */
fun String.parseDate(): Date? {
    val text = trim()
    return dateFormatters.firstNotNullOfOrNull { runCatching { LocalDate.parse(text, it) }.getOrNull() }
        ?.let { Date(it.year, it.monthValue, it.dayOfMonth) }
}
