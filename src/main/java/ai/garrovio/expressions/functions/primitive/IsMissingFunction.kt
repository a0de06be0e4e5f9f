/*
 * IsMissing is a Boolean test that counts both null and empty text as missing. This is how it
 * differs from IsNull, and an email of "" gives true.
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object IsMissingFunction : FunctionDeclaration(
    "IsMissing", PrimitiveType.Boolean,
    "Tells whether [value] is missing, that is null or an empty text.",
    listOf(arg("value", "The value to test.", *ANY)),
    listOf(
        ex("Empty text", "email is \"\"", "IsMissing(email)", "true"),
    ),
)
