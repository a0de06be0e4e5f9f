/*
 * Declares the conditional median over rows that pass the condition.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Example: the southern rows hold 20 and 40, an even count, so the median is (20 + 40) / 2 = 30.0.
 * The return is Float, with no infer callback.
 */
object MedianIfFunction : AggregationFunctionDeclaration(
    "MedianIf", PrimitiveType.Float,
    "Returns the median of the non-null values of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Median southern price", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "MedianIf(price, region == \"S\")", "30.0"),
    ),
)
