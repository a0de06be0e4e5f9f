/*
 * Random takes no arguments and is declared with pure = false, which matches a result that changes
 * on each row and each run. Random() < 0.1 therefore picks roughly a tenth of the rows.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RandomFunction : FunctionDeclaration(
    "Random", PrimitiveType.Float,
    "Returns a random number from 0 (included) to 1 (excluded), different on each row and each run.",
    emptyList(),
    listOf(
        ex("Random sample", "any row", "Random() < 0.1", "true for about one row in ten"),
    ),
    pure = false,
)
