/*
 * Declares ArrayToJson, a one-argument conversion. Its infer returns the argument's own type, so
 * the element type known for the input array carries through, and ArrayType.nullArray is only the
 * declared default. The sample wraps a SplitByStringNonJson call on "red,green".
 */
package ai.garrovio.expressions.functions.convert

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.ArrayType

object ArrayToJsonFunction : FunctionDeclaration(
    "ArrayToJson", ArrayType.nullArray,
    "Turns an array produced by a split into a regular (JSON) array value, so it can be stored in a column.",
    listOf(arg("array", "The array to convert.", *ARRAY)),
    listOf(
        ex("Split into a column", "tags is \"red,green\"", "ArrayToJson(SplitByStringNonJson(tags, \",\", true))", "[\"red\", \"green\"]"),
    ),
    infer = { it[0] },
)
