/*
 * Declares the summing aggregation over numeric values.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * The declared return is AnyType with keepInteger as infer, unlike Avg's fixed Float. Example: 10
 * + 20 + 30 + 40 = 100, an integer.
 */
object SumFunction : AggregationFunctionDeclaration(
    "Sum", AnyType,
    "Adds up the non-null values of [value] in the group. The sum of integers is an integer; the sum of an empty group is null.",
    listOf(arg("value", "The numeric column or expression to aggregate.", *NUMBER)),
    listOf(
        ex("Total price", "price in the group is 10, 20, 30 and 40", "Sum(price)", "100"),
    ),
    infer = keepInteger,
)
