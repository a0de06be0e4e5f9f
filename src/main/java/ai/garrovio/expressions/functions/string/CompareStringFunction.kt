/*
 * CompareString is a Boolean equality test on two texts. caseSensitive defaults to true, so letter
 * case counts unless false is passed. "PARIS" against "Paris" gives true with false, and would
 * give false with the default.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CompareStringFunction : FunctionDeclaration(
    "CompareString", PrimitiveType.Boolean,
    "Tells whether [value] and [other] are the same text.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("other", "The text to compare with.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Ignoring case", "city is \"PARIS\"", "CompareString(city, \"Paris\", false)", "true"),
    ),
)
