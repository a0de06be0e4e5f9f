/*
 * At reads the element at a 1-based position in an array, and gives null when the array is
 * shorter. At(parts, 2) on a, b, c gives "b".
 */
package ai.garrovio.expressions.functions.primitive

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.ArrayType

/**
 * The infer lambda returns the element type of the first argument's type when that type is an
 * ArrayType, and AnyType otherwise.
 */
object AtFunction : FunctionDeclaration(
    "At", AnyType,
    "Returns the element of [array] at position [index], counting from 1; null when the array is shorter.",
    listOf(
        arg("array", "The array to read.", *ARRAY),
        arg("index", "The position, 1 for the first element.", *INT),
    ),
    listOf(
        ex("Second part", "parts is [\"a\", \"b\", \"c\"]", "At(parts, 2)", "\"b\""),
    ),
    infer = { (it[0] as? ArrayType)?.elementType ?: AnyType },
)
