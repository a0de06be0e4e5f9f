/*
 * Declares the aggregation that counts every row of a group.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Returns Integer. Example: three rows, one null and one empty, still count 3, because neither a
 * null nor an empty string drops a row.
 */
object CountAFunction : AggregationFunctionDeclaration(
    "CountA", PrimitiveType.Integer,
    "Counts all rows of the group, including those where [value] is null or empty.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("All rows", "email in the group is \"a@x.com\", null, \"\"", "CountA(email)", "3"),
    ),
)
