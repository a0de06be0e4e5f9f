/*
 * Declares the conditional mode over rows that pass the condition.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Example: stock > 0 drops the first row's M, leaving L, L and S, so L wins with two occurrences.
 */
object ModeIfFunction : AggregationFunctionDeclaration(
    "ModeIf", AnyType,
    "Returns the most frequent non-null value of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The column or expression whose values are taken.", *ANY),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Most common size in stock", "size is \"M\", \"L\", \"L\", \"S\"; stock is 0, 5, 2, 1", "ModeIf(size, stock > 0)", "\"L\""),
    ),
    infer = common(),
)
