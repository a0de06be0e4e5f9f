/*
 * Declares Format, which writes a date, time or datetime as a String using a pattern text of
 * letters such as yyyy, MM, dd, HH, mm and ss. 2024-03-15 with "dd.MM.yyyy" gives "15.03.2024".
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object FormatFunction : FunctionDeclaration(
    "Format", PrimitiveType.String,
    "Writes [value] as text with the pattern [format], using yyyy, MM, dd, HH, mm, ss and similar letters.",
    listOf(
        arg("value", "A date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("format", "The pattern, e.g. dd.MM.yyyy.", *TEXT),
    ),
    listOf(
        ex("European date", "day is 2024-03-15", "Format(day, \"dd.MM.yyyy\")", "\"15.03.2024\""),
    ),
)
