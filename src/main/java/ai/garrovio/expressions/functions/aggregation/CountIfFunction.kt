/*
 * Declares the aggregation counting rows where a condition holds.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Takes only the condition, from the BOOL set. Example: price > 15 is true for 20, 30 and 40,
 * giving 3.
 */
object CountIfFunction : AggregationFunctionDeclaration(
    "CountIf", PrimitiveType.Integer,
    "Counts the rows of the group where [condition] is true.",
    listOf(arg("condition", "Only the rows where this condition is true are taken.", *BOOL)),
    listOf(
        ex("Expensive items", "price in the group is 10, 20, 30 and 40", "CountIf(price > 15)", "3"),
    ),
)
