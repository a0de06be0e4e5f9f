/*
 * Declares ToDate, which returns a Date from String, Date or DateTime input. The format argument
 * takes a DateFormatTemplateOption or a pattern String and defaults to the yyyy*MM*dd template.
 * "2024-03-15" fits that template, while "15/03/2024" needs the custom pattern "dd/MM/yyyy" to
 * give the same date.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToDateFunction : FunctionDeclaration(
    "ToDate", PrimitiveType.Date,
    "Converts [value] to a date. Text is read with [format], a template option or a custom pattern such as yyyy-MM-dd; a datetime keeps its date part. Text that does not fit gives null.",
    listOf(
        arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Date, PrimitiveType.DateTime),
        arg("format", "How the text is written.", EnumType.DateFormatTemplateOption, PrimitiveType.String, default = "DateFormatTemplateOption.`yyyy*MM*dd`"),
    ),
    listOf(
        ex("Template", "day is \"2024-03-15\"", "ToDate(day, DateFormatTemplateOption.`yyyy*MM*dd`)", "2024-03-15"),
        ex("Custom pattern", "day is \"15/03/2024\"", "ToDate(day, \"dd/MM/yyyy\")", "2024-03-15"),
    ),
)
