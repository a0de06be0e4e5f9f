/*
 * Declares the conditional variant of Any, filtering rows before a value is picked.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Example: the rows with region "N" have prices 10 and 30, and the first one met is 10. The
 * condition takes the BOOL type set.
 */
object AnyIfFunction : AggregationFunctionDeclaration(
    "AnyIf", AnyType,
    "Returns one of the non-null values of [value] in the group among the rows where [condition] is true, or null when there is none.",
    listOf(
        arg("value", "The column or expression whose values are taken.", *ANY),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("First northern price", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "AnyIf(price, region == \"N\")", "10"),
    ),
    infer = common(),
)
