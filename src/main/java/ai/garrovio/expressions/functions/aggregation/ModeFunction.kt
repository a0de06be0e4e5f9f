/*
 * Declares the aggregation returning a group's most frequent value.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Example: M appears twice while L and S appear once each, so M wins; on a tie, the value met
 * first is chosen.
 */
object ModeFunction : AggregationFunctionDeclaration(
    "Mode", AnyType,
    "Returns the most frequent non-null value of [value] in the group; on a tie, the one met first.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("Most common size", "size in the group is \"M\", \"L\", \"M\", \"S\"", "Mode(size)", "\"M\""),
    ),
    infer = common(),
)
