/*
 * Declares the aggregation counting distinct values in a group.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Example: Rome, Oslo, Rome and null reduce to the distinct non-null values Rome and Oslo, giving
 * 2.
 */
object CountUniqueFunction : AggregationFunctionDeclaration(
    "CountUnique", PrimitiveType.Integer,
    "Counts the distinct non-null values of [value] in the group.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("Distinct cities", "city in the group is \"Rome\", \"Oslo\", \"Rome\", null", "CountUnique(city)", "2"),
    ),
)
