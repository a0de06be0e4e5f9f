/*
 * Declares the sample standard deviation aggregation.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Example: the mean is 25, the squared deviations 225 + 25 + 25 + 225 = 500, and dividing by n − 1
 * = 3 gives 166.67, whose square root is 12.91.
 */
object StdDevFunction : AggregationFunctionDeclaration(
    "StdDev", PrimitiveType.Float,
    "Returns the sample standard deviation of the non-null values of [value] in the group, or null with fewer than two values.",
    listOf(arg("value", "The numeric column or expression to aggregate.", *NUMBER)),
    listOf(
        ex("Spread of prices", "price in the group is 10, 20, 30 and 40", "StdDev(price)", "12.91"),
    ),
)
