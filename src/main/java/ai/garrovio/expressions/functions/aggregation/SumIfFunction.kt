/*
 * Declares the conditional sum over rows that pass the condition.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

/**
 * Example: the northern rows add up to 10 + 30 = 40. Types match Sum: a NUMBER value, an AnyType
 * return and keepInteger as infer.
 */
object SumIfFunction : AggregationFunctionDeclaration(
    "SumIf", AnyType,
    "Adds up the non-null values of [value] over the rows of the group where [condition] is true.",
    listOf(
        arg("value", "The numeric column or expression to aggregate.", *NUMBER),
        arg("condition", "Only the rows where this condition is true are taken.", *BOOL),
    ),
    listOf(
        ex("Northern total", "price is 10, 20, 30 and 40; region is \"N\", \"S\", \"N\", \"S\"", "SumIf(price, region == \"N\")", "40"),
    ),
    infer = keepInteger,
)
