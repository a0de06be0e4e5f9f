/*
 * Declares the aggregation returning a group's largest value.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * The value takes the ORDERED type set, and the declared return is AnyType with common() as infer.
 * Example: 40 is the largest of 10, 20, 30 and 40.
 */
object MaxFunction : AggregationFunctionDeclaration(
    "Max", AnyType,
    "Returns the largest non-null value of [value] in the group. Text is compared alphabetically, dates and times chronologically.",
    listOf(arg("value", "The column or expression to compare; numbers, text, dates and times.", *ORDERED)),
    listOf(
        ex("Highest price", "price in the group is 10, 20, 30 and 40", "Max(price)", "40"),
        ex("Latest date", "day in the group is 2024-01-05, 2024-03-01", "Max(day)", "2024-03-01"),
    ),
    infer = common(),
)
