/*
 * RemoveSymbols deletes the characters listed in symbols or, when symbols is left out, everything
 * except letters, digits and spaces. So "(555) 010-0100" loses its parentheses and hyphen but
 * keeps the space. Listing only "-" leaves the underscore in "A-B_C".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RemoveSymbolsFunction : FunctionDeclaration(
    "RemoveSymbols", PrimitiveType.String,
    "Removes from [value] every character listed in [symbols]; without symbols, every character that is not a letter, a digit or a space.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("symbols", "The characters to remove.", *TEXT, default = "\"\""),
    ),
    listOf(
        ex("Punctuation", "phone is \"(555) 010-0100\"", "RemoveSymbols(phone)", "\"555 0100100\""),
        ex("Listed", "code is \"A-B_C\"", "RemoveSymbols(code, \"-\")", "\"AB_C\""),
    ),
)
