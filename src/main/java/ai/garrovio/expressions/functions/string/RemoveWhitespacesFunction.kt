/*
 * RemoveWhitespaces deletes spaces, tabs and line breaks. Unlike RemoveSymbols it keeps every
 * other character, so "FR76 3000 6000" becomes "FR7630006000".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RemoveWhitespacesFunction : FunctionDeclaration(
    "RemoveWhitespaces", PrimitiveType.String,
    "Removes every space, tab and line break from [value].",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Spaces", "iban is \"FR76 3000 6000\"", "RemoveWhitespaces(iban)", "\"FR7630006000\""),
    ),
)
