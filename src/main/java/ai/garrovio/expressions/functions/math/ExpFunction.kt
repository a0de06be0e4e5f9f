/*
 * Declares Exp, which takes one number and returns a Float. Its example shows that Exp(1) gives e,
 * about 2.71828.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ExpFunction : FunctionDeclaration(
    "Exp", PrimitiveType.Float,
    "Returns e raised to the power [value].",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("e", "constant", "Exp(1)", "2.71828"),
    ),
)
