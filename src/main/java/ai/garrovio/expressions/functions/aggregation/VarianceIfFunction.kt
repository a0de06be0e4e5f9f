/*
 * Declares VarianceIf, the Variance aggregation limited by a boolean condition argument, with a
 * Float result. With region "N", only prices 10 and 30 remain. Their mean is 20 and their squared
 * deviations sum to 100 + 100 = 200, so dividing by n - 1 = 1 gives 200.0.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

object VarianceIfFunction : AggregationFunctionDeclaration(
    "VarianceIf", PrimitiveType.Float,
    "Returns the sample variance of the non-null values of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Variance of northern prices", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "VarianceIf(price, region == \"N\")", "200.0"),
    ),
)
