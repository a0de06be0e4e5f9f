/*
 * Declares the aggregation that picks a single value from a group.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * The declared return is AnyType, with common() as infer. The example's "FR" holds because every
 * row carries the same value, so whichever row is met first gives it.
 */
object AnyFunction : AggregationFunctionDeclaration(
    "Any", AnyType,
    "Returns one of the non-null values of [value] in the group, the first one met. Useful to carry a column that is the same on all rows of a group.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("Constant column", "country in the group is \"FR\", \"FR\", \"FR\"", "Any(country)", "\"FR\""),
    ),
    infer = common(),
)
