/*
 * Declares the conditional mean, averaging only rows that pass the condition.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Example: the northern rows hold 10 and 30, so (10 + 30) / 2 = 20.0. As with Avg, the return is
 * Float with no infer callback.
 */
object AvgIfFunction : AggregationFunctionDeclaration(
    "AvgIf", PrimitiveType.Float,
    "Returns the arithmetic mean of the non-null values of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Average northern price", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "AvgIf(price, region == \"N\")", "20.0"),
    ),
)
