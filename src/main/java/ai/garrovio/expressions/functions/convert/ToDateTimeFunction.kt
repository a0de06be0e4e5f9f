/*
 * Declares ToDateTime with a DateTime result. Both format and timezone have defaults, the
 * yyyy*MM*dd HH:mm:ss template and "UTC", so a call may pass one, two or three arguments. The
 * timezone applies only to text without its own offset. For example, "2024-03-15 08:30:00" read in
 * Europe/Paris, one hour ahead of UTC in mid-March, becomes 07:30:00 UTC.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToDateTimeFunction : FunctionDeclaration(
    "ToDateTime", PrimitiveType.DateTime,
    "Converts [value] to a datetime. Text is read with [format], a template option or a custom pattern, in [timezone] unless the text names its own offset; a date gets the time 00:00:00.",
    listOf(
        arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Date, PrimitiveType.DateTime),
        arg("format", "How the text is written.", EnumType.DateTimeFormatTemplateOption, PrimitiveType.String, default = "DateTimeFormatTemplateOption.`yyyy*MM*dd HH:mm:ss`"),
        arg("timezone", "The time zone of values without an offset, e.g. Europe/Paris.", *TEXT, default = "\"UTC\""),
    ),
    listOf(
        ex("With time zone", "ts is \"2024-03-15 08:30:00\"", "ToDateTime(ts, DateTimeFormatTemplateOption.`yyyy*MM*dd HH:mm:ss`, \"Europe/Paris\")", "2024-03-15 07:30:00 UTC"),
    ),
)
