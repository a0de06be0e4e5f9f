/*
 * Pairs a FormatterItem for the time with one for the timezone.
 */
package ai.garrovio.graph.utils

data class TimeFormatter(
    val time: FormatterItem,
    val timezone: FormatterItem,
)
