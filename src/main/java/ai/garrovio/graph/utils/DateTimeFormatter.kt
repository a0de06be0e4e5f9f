/*
 * Groups a title with date, time and timezone FormatterItem values.
 */
package ai.garrovio.graph.utils

data class DateTimeFormatter(
    val title: String,

    val date: FormatterItem,

    val time: FormatterItem,

    val timezone: FormatterItem,
)
