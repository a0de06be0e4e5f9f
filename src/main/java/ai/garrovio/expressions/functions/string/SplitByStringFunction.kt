/*
 * SplitByString is the literal counterpart of SplitByRegexp and returns an array of texts.
 * caseSensitive defaults to true and limit defaults to 0, meaning no limit.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.ArrayType

/**
 * With a limit of 2, "a/b/c" is split only at the first slash and the last part keeps the rest of
 * the text, giving ["a", "b/c"].
 */
object SplitByStringFunction : FunctionDeclaration(
    "SplitByString", ArrayType.stringArray,
    "Splits [value] at each occurrence of [delimiter] and returns the parts as an array of texts.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("delimiter", "The text that separates the parts, taken literally.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
        arg("limit", "The largest number of parts; the last part keeps the rest of the text. 0 means no limit.", *INT, default = 0),
    ),
    listOf(
        ex("Comma list", "tags is \"red,green,blue\"", "SplitByString(tags, \",\")", "[\"red\", \"green\", \"blue\"]"),
        ex("Limited", "path is \"a/b/c\"", "SplitByString(path, \"/\", true, 2)", "[\"a\", \"b/c\"]"),
    ),
)
