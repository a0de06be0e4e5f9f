/*
 * Base-10 logarithm with a Float result, and null for input of 0 or less. 1000 is 10 to the third
 * power, hence 3.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object Log10Function : FunctionDeclaration(
    "Log10", PrimitiveType.Float,
    "Returns the base-10 logarithm of [value]; null for 0 or less.",
    listOf(arg("value", "A positive number.", *NUMBER)),
    listOf(
        ex("Thousand", "constant", "Log10(1000)", "3.0"),
    ),
)
