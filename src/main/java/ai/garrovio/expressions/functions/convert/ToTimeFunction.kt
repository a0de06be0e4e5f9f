/*
 * Declares ToTime, which returns a Time from String, Time or DateTime input. The format, a
 * TimeFormatTemplateOption or a pattern String, defaults to the HH:mm:ss template, so "08:30:00"
 * parses whether or not the template is named. A DateTime keeps only its time of day, and text
 * that does not fit gives null.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToTimeFunction : FunctionDeclaration(
    "ToTime", PrimitiveType.Time,
    "Converts [value] to a time of day. Text is read with [format], a template option or a custom pattern; a datetime keeps its time part. Text that does not fit gives null.",
    listOf(
        arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("format", "How the text is written.", EnumType.TimeFormatTemplateOption, PrimitiveType.String, default = "TimeFormatTemplateOption.`HH:mm:ss`"),
    ),
    listOf(
        ex("Template", "start is \"08:30:00\"", "ToTime(start, TimeFormatTemplateOption.`HH:mm:ss`)", "08:30:00"),
    ),
)
