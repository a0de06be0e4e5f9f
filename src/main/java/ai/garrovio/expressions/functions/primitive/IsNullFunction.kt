/*
 * IsNull is true only for null. An empty text is a value, so an email of "" gives false here,
 * while IsMissing gives true.
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object IsNullFunction : FunctionDeclaration(
    "IsNull", PrimitiveType.Boolean,
    "Tells whether [value] is null. An empty text is not null.",
    listOf(arg("value", "The value to test.", *ANY)),
    listOf(
        ex("Empty text", "email is \"\"", "IsNull(email)", "false"),
    ),
)
