/*
 * Checks ChangeTypeFormatters, which turns the format chosen for a target type into a
 * FormattingExpression and reads such an expression back into the values of its choices. Each
 * check builds an expression, reads it back and compares. The checks cover defaults, the time zone
 * suffix and index, custom patterns, and text that matches no option.
 */
package ai.garrovio.graph

import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.graph.declared.ChangeTypeFormatters
import ai.garrovio.tools.datetime.Formats
import ai.garrovio.types.graph.expression.PrimitiveType
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ChangeTypeFormattersTest {
    private val f = ChangeTypeFormatters

    @Test
    fun `default formatting of each new type reads back as its first option`() {
        // Numbers default to the PERIOD separator, date and time types to their first template
        // option, and String to empty text.
        assertEquals(
            listOf(
                "DecimalSeparator.PERIOD", "DecimalSeparator.PERIOD", "DateFormatTemplateOption.`yyyy*MM*dd`",
                "TimeFormatTemplateOption.`HH:mm:ss`", "DateTimeFormatTemplateOption.`yyyy*MM*dd HH:mm:ss`", "",
            ),
            listOf(PrimitiveType.Integer, PrimitiveType.Float, PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime, PrimitiveType.String)
                .map { f.defaultFormattingExpression(it, customFormatting = false).expression },
        )
        // custom formatting starts empty, except numbers which keep their separator
        assertEquals("", f.defaultFormattingExpression(PrimitiveType.Date, customFormatting = true).expression)
        assertEquals("DecimalSeparator.PERIOD", f.defaultFormattingExpression(PrimitiveType.Integer, customFormatting = true).expression)

        // The decimal reader takes the raw expression text, not a FormattingExpression.
        val decimal = f.decimalFormatter(f.defaultFormattingExpression(PrimitiveType.Float, false).expression)
        assertEquals("PERIOD", decimal.value)
        assertContentEquals(arrayOf("PERIOD", "COMMA"), decimal.options)
        assertEquals("COMMA", f.decimalFormatter(f.decimalFormattingExpression("COMMA").expression).value)
        assertEquals("yyyy*MM*dd", f.dateFormatter(f.defaultFormattingExpression(PrimitiveType.Date, false)).value)
        assertEquals("HH:mm:ss", f.timeFormatter(f.defaultFormattingExpression(PrimitiveType.Time, false)).time.value)
        val dateTime = f.dateTimeFormatter(f.defaultFormattingExpression(PrimitiveType.DateTime, false))
        assertEquals("yyyy*MM*dd" to "HH:mm:ss", dateTime.date.value to dateTime.time.value)
    }

    @Test
    fun `time zone marker and time zone survive a round trip, blank choices fall back to defaults`() {
        // The time zone travels as its index in Formats.supportedTimezones.
        val utc = Formats.supportedTimezones.indexOf("UTC")
        val time = f.timeFormattingExpression("HH:mm", "UTC", containsTZ = true)
        // containsTZ appends TZ to the option name inside the backticks.
        assertEquals(FormattingExpression("TimeFormatTemplateOption.`HH:mmTZ`", utc), time)
        val timeItem = f.timeFormatter(time)
        assertEquals("HH:mm" to "UTC", timeItem.time.value to timeItem.timezone.value)
        // The options offered for choice never include the TZ variants.
        assertFalse(timeItem.time.options.any { it.endsWith("TZ") })

        // Empty time text falls back to HH:mm:ss, and No timezone is stored as index -1.
        val dateTime = f.dateTimeFormattingExpression("dd*MM*yyyy", "", "No timezone", containsTZ = true)
        assertEquals(FormattingExpression("DateTimeFormatTemplateOption.`dd*MM*yyyy HH:mm:ssTZ`", -1), dateTime)
        val item = f.dateTimeFormatter(dateTime)
        assertEquals(listOf("dd*MM*yyyy", "HH:mm:ss", "No timezone"), listOf(item.date.value, item.time.value, item.timezone.value))
        // Empty date text falls back to the default yyyy*MM*dd option.
        assertEquals("yyyy*MM*dd", f.dateFormatter(f.dateFormattingExpression("")).value)
    }

    @Test
    fun `custom formats are kept as typed and unknown options read back empty`() {
        val customTime = f.customTimeFormattingExpression("HH-ss", "UTC", containsTZ = true)
        // A custom pattern is stored bare, with no enum prefix or backticks, and TZ is still
        // appended.
        assertEquals("HH-ssTZ", customTime.expression)
        val timeItem = f.customTimeFormatter(customTime)
        assertEquals("HH-ss" to "UTC", timeItem.time.value to timeItem.timezone.value)
        // Custom formatters offer no options to pick from.
        assertEquals(0, timeItem.time.options.size)
        val customDateTime = f.customDateTimeFormatter(f.customDateTimeFormattingExpression("yyyy/MM/dd HH", "No timezone", true))
        assertEquals("yyyy/MM/dd HH" to "No timezone", customDateTime.customDateTime.value to customDateTime.timezone.value)
        assertEquals("dd.MM", f.customDateFormatter(f.customDateFormattingExpression("dd.MM")).value)

        // a custom pattern or another enum's option is not an option of the formatter's enum
        assertEquals("", f.dateFormatter(FormattingExpression("dd.MM")).value)
        assertEquals("", f.dateFormatter(FormattingExpression("TimeFormatTemplateOption.`HH:mm`")).value)
        // SEMICOLON is no separator option, so it also reads back empty.
        assertEquals("", f.decimalFormatter("DecimalSeparator.SEMICOLON").value)
    }
}
