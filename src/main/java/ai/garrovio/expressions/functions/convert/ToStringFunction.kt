/*
 * Declares ToString, which takes a value of any type and always has a String result. The optional
 * format accepts a pattern String or a decimal-separator, date, time or datetime template option.
 * For example, 12.5 with DecimalSeparator.COMMA becomes "12,5", and 2024-03-15 with "dd.MM.yyyy"
 * becomes "15.03.2024".
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToStringFunction : FunctionDeclaration(
    "ToString", PrimitiveType.String,
    "Converts [value] to text. Numbers, dates and times are written with [format] when given, arrays and objects as JSON.",
    listOf(
        arg("value", "The value to convert.", *ANY),
        arg("format", "The pattern or separator to write with.", PrimitiveType.String, EnumType.DecimalSeparator, EnumType.DateFormatTemplateOption, EnumType.TimeFormatTemplateOption, EnumType.DateTimeFormatTemplateOption, default = "\"\""),
    ),
    listOf(
        ex("Number", "price is 12.5", "ToString(price, DecimalSeparator.COMMA)", "\"12,5\""),
        ex("Date", "day is 2024-03-15", "ToString(day, \"dd.MM.yyyy\")", "\"15.03.2024\""),
    ),
)
