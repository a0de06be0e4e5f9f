/*
 * Copies the calendar fields of a DateTime into one value, through toDateComponents, so they can
 * be passed, compared or destructured together.
 */
package korlibs.time

/**
 * The calendar fields of a [DateTime] (UTC), in the order they destructure: day of week
 * (0 = Sunday), year, month (1-12), day of month, hours, minutes, seconds.
 */
data class DateComponents(
    val dayOfWeek: Int,
    val year: Int,
    val month: Int,
    val day: Int,
    val hours: Int,
    val minutes: Int,
    val seconds: Int,
)

fun DateTime.toDateComponents(): DateComponents =
    DateComponents(dayOfWeekInt, yearInt, month1, dayOfMonth, hours, minutes, seconds)
