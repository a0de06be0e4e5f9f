/*
 * Declares the median aggregation over numeric values.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Example: four values are an even count, so the middle pair 20 and 30 average to 25.0. The return
 * is Float.
 */
object MedianFunction : AggregationFunctionDeclaration(
    "Median", PrimitiveType.Float,
    "Returns the median of the non-null values of [value] in the group; with an even count, the mean of the two middle values.",
    listOf(arg("value", "The numeric column or expression to aggregate.", *NUMBER)),
    listOf(
        ex("Median price", "price in the group is 10, 20, 30 and 40", "Median(price)", "25.0"),
    ),
)
