/*
 * EndsWithString is a literal suffix test whose caseSensitive defaults to true. "photo.JPG" ends
 * with ".jpg" only because false is passed; with the default, the differing case would give false.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object EndsWithStringFunction : FunctionDeclaration(
    "EndsWithString", PrimitiveType.Boolean,
    "Tells whether [value] ends with [search].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("search", "The text to look for, taken literally.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Extension", "file is \"photo.JPG\"", "EndsWithString(file, \".jpg\", false)", "true"),
    ),
)
