/*
 * Parses a date string through the shared pattern parser and converts the result to a korlibs
 * Date.
 */
package ai.garrovio.tools.datetime

import korlibs.time.Date
import java.time.LocalDate

/**
 * The formatters are built once, on first use.
 */
private val readDate by lazy { Formats.parser(Formats.datePatterns, LocalDate::parse) }

/**
 * Reads the text as a date in one of [Formats.datePatterns], e.g. "2024-03-15" or "15.03.2024";
 * null when it is no valid date.
 */
fun String.parseDate(): Date? = readDate(trim())?.let { Date(it.year, it.monthValue, it.dayOfMonth) }
