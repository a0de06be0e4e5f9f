/*
 * Holds the pattern lists and a factory that turns a pattern list into a parser that tries each
 * pattern in turn. parseDate, parseDateTime and parseTime each build one from these lists.
 */
package ai.garrovio.tools.datetime

import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

/**
 * The text forms of dates and times the parsers accept, and the time zones a user may choose.
 */
object Formats {
    /**
     * Zone ids, sorted, so a zone's index is stable and binarySearch finds it.
     */
    val supportedTimezones: List<String> = ZoneId.getAvailableZoneIds().sorted()

    /**
     * Each read makes a new array copy of the list.
     */
    val supportedTimezonesArray: Array<String> get() = supportedTimezones.toTypedArray()

    val datePatterns: List<String> = listOf(
        "uuuu-MM-dd", "uuuu/MM/dd", "uuuu.MM.dd", "uuuuMMdd", "dd.MM.uuuu", "dd-MM-uuuu", "MM/dd/uuuu",
    )

    val timePatterns: List<String> = listOf("HH:mm:ss.SSS", "HH:mm:ss", "HH:mm", "h:mm:ss a", "h:mm a")

    /**
     * Date-time patterns: each date pattern joined to each time pattern by 'T' or a space.
     */
    val dateTimePatterns: List<String> = datePatterns.flatMap { date ->
        timePatterns.flatMap { time -> listOf("$date'T'$time", "$date $time") }
    }

    /** Reads a text in the first of [patterns] that fits it, with [parse]; null when none fits. */
    internal fun <T> parser(patterns: List<String>, parse: (CharSequence, DateTimeFormatter) -> T): (String) -> T? {
        // The ROOT locale keeps AM/PM text independent of the machine's locale. STRICT rejects
        // impossible dates such as 2023-02-30, and under it years are written u, since y would
        // need an era to resolve.
        val formatters = patterns.map { DateTimeFormatter.ofPattern(it, java.util.Locale.ROOT).withResolverStyle(ResolverStyle.STRICT) }
        // A failing pattern throws, runCatching turns that into null, and the next formatter is
        // tried.
        return { text -> formatters.firstNotNullOfOrNull { runCatching { parse(text, it) }.getOrNull() } }
    }
}
