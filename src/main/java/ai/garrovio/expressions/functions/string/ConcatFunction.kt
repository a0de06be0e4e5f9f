/*
 * Concat joins any number of values of any type into one text, converting values that are not text
 * and dropping nulls. "Ann", " " and "Lee" give "Ann Lee".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ConcatFunction : FunctionDeclaration(
    "Concat", PrimitiveType.String,
    "Joins [values] into one text, converting numbers, dates and other values to text; null values are skipped.",
    listOf(varg("values", "The values to join, in order.", *ANY)),
    listOf(
        ex("Full name", "first is \"Ann\", last is \"Lee\"", "Concat(first, \" \", last)", "\"Ann Lee\""),
    ),
)
