/*
 * Declares the SumProduct aggregation over two numeric factors, with the result type taken from
 * common() over the argument types rather than from the AnyType placeholder. Price 10, 20 with
 * quantity 3, 2 gives 10*3 + 20*2 = 70.
 */
package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.types.graph.expression.AnyType

object SumProductFunction : AggregationFunctionDeclaration(
    "SumProduct", AnyType,
    "Multiplies [value1] by [value2] on each row of the group and adds up the products; rows where either is null are skipped.",
    listOf(
        arg("value1", "The first factor.", *NUMBER),
        arg("value2", "The second factor.", *NUMBER),
    ),
    listOf(
        ex("Turnover", "price is 10, 20; quantity is 3, 2", "SumProduct(price, quantity)", "70"),
    ),
    infer = common(),
)
