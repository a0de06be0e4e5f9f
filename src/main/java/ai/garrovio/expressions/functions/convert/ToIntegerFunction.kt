/*
 * Declares ToInteger with an Integer result, taking the same two arguments and the same period
 * default as ToDecimal. The fractional part is dropped, not rounded, so 3.9 gives 3 rather than 4.
 * The text "42" parses to 42, and text that is not a number gives null.
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToIntegerFunction : FunctionDeclaration(
    "ToInteger", PrimitiveType.Integer,
    "Converts [value] to an integer, dropping any fractional part. Text is read with the given decimal [separator]; text that is not a number gives null.",
    listOf(
        arg("value", "The value to convert.", PrimitiveType.String, PrimitiveType.Integer, PrimitiveType.Float, PrimitiveType.Boolean),
        arg("separator", "The decimal separator of text values.", EnumType.DecimalSeparator, PrimitiveType.String, default = "DecimalSeparator.PERIOD"),
    ),
    listOf(
        ex("Text", "amount is \"42\"", "ToInteger(amount)", "42"),
        ex("Decimal", "amount is 3.9", "ToInteger(amount)", "3"),
    ),
)
