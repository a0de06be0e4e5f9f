/*
 * Holds a custom date-time FormatterItem together with a timezone FormatterItem.
 */
package ai.garrovio.graph.utils

data class CustomDateTimeFormatter(
    val customDateTime: FormatterItem,

    val timezone: FormatterItem,
)
