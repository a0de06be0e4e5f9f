/*
 * Declares ToArray, which accepts an argument of any type. Its infer keeps an ArrayType argument
 * unchanged. It maps String to ArrayType.nullArray, since the elements of parsed JSON text are not
 * typed before running. Any other type is wrapped with arrayTypeOf, so an Integer id of 7 types as
 * an array of Integer and gives [7].
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.PrimitiveType

object ToArrayFunction : FunctionDeclaration(
    "ToArray", ArrayType.nullArray,
    "Converts [value] to an array. An array stays as it is, a text holding a JSON array is parsed, and any other value becomes an array of that one value.",
    listOf(arg("value", "The value to convert.", *ANY)),
    listOf(
        ex("JSON text", "tags is \"[1, 2]\"", "ToArray(tags)", "[1, 2]"),
        ex("Single value", "id is 7", "ToArray(id)", "[7]"),
    ),
    infer = { t -> t[0] as? ArrayType ?: if (t[0] == PrimitiveType.String) ArrayType.nullArray else arrayTypeOf(t[0]) },
)
