/*
 * Declares the aggregation that gathers a group's values into an array.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.ArrayType

/**
 * ArrayType.nullArray is the declared return; infer hands the first argument's type, it[0], to
 * arrayTypeOf.
 */
object ArrayFunction : AggregationFunctionDeclaration(
    "Array", ArrayType.nullArray,
    "Collects the values of [value] in the group into an array, in row order. Null values are kept.",
    listOf(arg("value", "The column or expression whose values are taken.", *ANY)),
    listOf(
        ex("Collect names", "name in the group is \"Ann\", \"Bob\", \"Eve\"", "Array(name)", "[\"Ann\", \"Bob\", \"Eve\"]"),
    ),
    infer = { arrayTypeOf(it[0]) },
)
