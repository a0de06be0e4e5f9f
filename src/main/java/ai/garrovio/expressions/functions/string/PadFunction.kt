/*
 * Pad repeats a symbol to lengthen a text to a set length and never shortens a longer text. symbol
 * defaults to a space and atStart to true. "42" padded to 5 with "0" needs three zeros in front,
 * giving "00042".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object PadFunction : FunctionDeclaration(
    "Pad", PrimitiveType.String,
    "Lengthens [value] to [length] characters by repeating [symbol] before it, or after it when [atStart] is false; a longer text is kept whole.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("length", "The length to reach.", *INT),
        arg("symbol", "The padding text.", *TEXT, default = "\" \""),
        arg("atStart", "Whether to pad before the text.", *BOOL, default = true),
    ),
    listOf(
        ex("Leading zeros", "id is \"42\"", "Pad(id, 5, \"0\")", "\"00042\""),
    ),
)
