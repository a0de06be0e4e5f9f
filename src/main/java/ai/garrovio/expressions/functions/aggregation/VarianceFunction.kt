/*
 * Declares the Variance aggregation of one numeric argument with a Float result. The sample form
 * divides by n - 1: prices 10, 20, 30 and 40 have mean 25, squared deviations summing to 500, and
 * 500 / 3 = 166.67.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

object VarianceFunction : AggregationFunctionDeclaration(
    "Variance", PrimitiveType.Float,
    "Returns the sample variance of the non-null values of [value] in the group, or null with fewer than two values.",
    listOf(arg("value", "The numeric column or expression to aggregate.", *NUMBER)),
    listOf(
        ex("Variance of prices", "price in the group is 10, 20, 30 and 40", "Variance(price)", "166.67"),
    ),
)
