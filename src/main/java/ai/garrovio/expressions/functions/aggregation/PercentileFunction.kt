/*
 * Declares the percentile aggregation, which interpolates linearly between values.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * The example's 37.0 follows from position 0.9 × (4 − 1) = 2.7 among the sorted values, seven
 * tenths of the way from 30 to 40: 30 + 0.7 × 10 = 37.0.
 */
object PercentileFunction : AggregationFunctionDeclaration(
    "Percentile", PrimitiveType.Float,
    "Returns the [percentile] of the non-null values of [value] in the group, interpolating linearly between neighbouring values.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("percentile", "The fraction between 0 and 1, e.g. 0.9 for the 90th percentile.", *NUMBER),
    ),
    listOf(
        ex("90th percentile", "price in the group is 10, 20, 30 and 40", "Percentile(price, 0.9)", "37.0"),
    ),
)
