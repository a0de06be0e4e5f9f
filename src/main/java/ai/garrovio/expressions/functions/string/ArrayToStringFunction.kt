/*
 * ArrayToString joins array elements into one text and skips nulls. The delimiter default is
 * written as expression text with its quotes, a comma followed by a space. The example passes "; "
 * instead, giving "red; green".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ArrayToStringFunction : FunctionDeclaration(
    "ArrayToString", PrimitiveType.String,
    "Joins the elements of [array] into one text, with [delimiter] between them; null elements are skipped.",
    listOf(
        arg("array", "The array to join.", *ARRAY),
        arg("delimiter", "The text put between elements.", *TEXT, default = "\", \""),
    ),
    listOf(
        ex("Tags", "tags is [\"red\", \"green\"]", "ArrayToString(tags, \"; \")", "\"red; green\""),
    ),
)
