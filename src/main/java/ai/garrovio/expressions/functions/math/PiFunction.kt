/*
 * Pi takes no arguments and returns a Float, so it is called with empty parentheses, as Pi().
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object PiFunction : FunctionDeclaration(
    "Pi", PrimitiveType.Float,
    "Returns the number pi, 3.14159...",
    emptyList(),
    listOf(
        ex("Pi", "constant", "Pi()", "3.141592653589793"),
    ),
)
