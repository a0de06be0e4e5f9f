/*
 * Declares the mean aggregation over numeric values.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * The declared return is Float and there is no infer callback, unlike Sum. Example: (10 + 20 + 30
 * + 40) / 4 = 25.0.
 */
object AvgFunction : AggregationFunctionDeclaration(
    "Avg", PrimitiveType.Float,
    "Returns the arithmetic mean of the non-null values of [value] in the group, or null when there is none.",
    listOf(arg("value", "The numeric column or expression to aggregate.", *NUMBER)),
    listOf(
        ex("Average price", "price in the group is 10, 20, 30 and 40", "Avg(price)", "25.0"),
    ),
)
