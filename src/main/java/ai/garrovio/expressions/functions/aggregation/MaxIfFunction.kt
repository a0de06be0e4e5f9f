/*
 * Declares the conditional maximum over rows that pass the condition.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Example: the northern rows carry 10 and 30, so the result is 30, though 40 is the group's
 * overall maximum. Types follow Max: an ORDERED value, an AnyType return and common() as infer.
 */
object MaxIfFunction : AggregationFunctionDeclaration(
    "MaxIf", AnyType,
    "Returns the largest non-null value of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The column or expression to compare; numbers, text, dates and times.", *ORDERED),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Highest northern price", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "MaxIf(price, region == \"N\")", "30"),
    ),
    infer = common(),
)
