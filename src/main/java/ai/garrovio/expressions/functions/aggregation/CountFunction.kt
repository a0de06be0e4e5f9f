/*
 * Declares the aggregation counting rows with a non-null value.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Integer result. Example: one of three emails is null, so 3 − 1 = 2; unlike CountA, null rows
 * drop out.
 */
object CountFunction : AggregationFunctionDeclaration(
    "Count", PrimitiveType.Integer,
    "Counts the rows of the group where [value] is not null.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("Filled values", "email in the group is \"a@x.com\", null, \"b@x.com\"", "Count(email)", "2"),
    ),
)
