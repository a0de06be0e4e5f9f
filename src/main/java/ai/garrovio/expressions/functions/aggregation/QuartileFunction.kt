/*
 * Declares the quartile aggregation, which takes an integer quartile number.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * The example's 17.5 matches position 1/4 × (4 − 1) = 0.75 between 10 and 20: 10 + 0.75 × 10 =
 * 17.5.
 */
object QuartileFunction : AggregationFunctionDeclaration(
    "Quartile", PrimitiveType.Float,
    "Returns the [quartile] of the non-null values of [value] in the group; 0 is the minimum, 2 the median and 4 the maximum.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("quartile", "The quartile number, from 0 to 4.", *INT),
    ),
    listOf(
        ex("First quartile", "price in the group is 10, 20, 30 and 40", "Quartile(price, 1)", "17.5"),
    ),
)
