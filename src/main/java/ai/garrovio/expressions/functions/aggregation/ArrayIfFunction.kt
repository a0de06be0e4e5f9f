/*
 * Declares the conditional variant of Array, keeping only rows whose condition holds.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.ArrayType

/**
 * Example: region is "N" on the first and third rows, so 10 and 30 are gathered in that order.
 * infer reads only it[0], the value's type, never the condition's.
 */
object ArrayIfFunction : AggregationFunctionDeclaration(
    "ArrayIf", ArrayType.nullArray,
    "Collects into an array, in row order, the values of [value] of the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The column or expression whose values are taken.", *ANY),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Northern prices", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "ArrayIf(price, region == \"N\")", "[10, 30]"),
    ),
    infer = { arrayTypeOf(it[0]) },
)
