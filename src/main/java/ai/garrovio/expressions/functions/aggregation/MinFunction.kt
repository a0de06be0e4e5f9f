/*
 * Declares the aggregation returning a group's smallest value.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Same types as Max: an ORDERED value, an AnyType return and common() as infer. Example: 10 is the
 * smallest of 10, 20, 30 and 40.
 */
object MinFunction : AggregationFunctionDeclaration(
    "Min", AnyType,
    "Returns the smallest non-null value of [value] in the group. Text is compared alphabetically, dates and times chronologically.",
    listOf(arg("value", "The column or expression to compare; numbers, text, dates and times.", *ORDERED)),
    listOf(
        ex("Lowest price", "price in the group is 10, 20, 30 and 40", "Min(price)", "10"),
    ),
    infer = common(),
)
