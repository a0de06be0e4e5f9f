/*
 * Declares ToDecimal, which returns a Float from text, integer, float or boolean input. The
 * separator, a DecimalSeparator value or a String, defaults to DecimalSeparator.PERIOD, so a
 * one-argument call reads text with a period. It affects only text input: "12,50" read with COMMA
 * gives 12.5.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToDecimalFunction : FunctionDeclaration(
    "ToDecimal", PrimitiveType.Float,
    "Converts [value] to a decimal number. Text is read with the given decimal [separator]; text that is not a number gives null.",
    listOf(
        arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Integer, PrimitiveType.Float, PrimitiveType.Boolean),
        arg("separator", "The decimal separator of text values.", EnumType.DecimalSeparator, PrimitiveType.String, default = "DecimalSeparator.PERIOD"),
    ),
    listOf(
        ex("Comma separator", "amount is \"12,50\"", "ToDecimal(amount, DecimalSeparator.COMMA)", "12.5"),
    ),
)
