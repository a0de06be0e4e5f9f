/*
 * Parses a time-of-day string through the shared pattern parser into a korlibs Time, with
 * nanoseconds truncated to milliseconds.
 */
package ai.garrovio.tools.datetime

import korlibs.time.Time
import java.time.LocalTime

private val readTime by lazy { Formats.parser(Formats.timePatterns, LocalTime::parse) }

/**
 * Reads the text as a time of day in one of [Formats.timePatterns], e.g. "13:45:10", "13:45" or
 * "01:45 PM"; null when it is no valid time.
 */
fun String.parseTime(): Time? = readTime(trim())?.let { Time(it.hour, it.minute, it.second, it.nano / 1_000_000) }
