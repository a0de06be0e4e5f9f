/*
 * ReplaceRegexp replaces regular expression matches with a replacement text. caseSensitive and all
 * both default to true, so every match is replaced unless false is passed. In "555-0100" each
 * digit matches [0-9], leaving "###-####".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * The escaped dollar sign in the description stops Kotlin from reading a string template, so users
 * see the literal group reference $1.
 */
object ReplaceRegexpFunction : FunctionDeclaration(
    "ReplaceRegexp", PrimitiveType.String,
    "Replaces the matches of [pattern] in [value] with [replacement], all of them or only the first; \$1 in the replacement stands for the first group.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression.", *TEXT),
        arg("replacement", "The text to put instead.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
        arg("all", "Whether to replace every match, not only the first.", *BOOL, default = true),
    ),
    listOf(
        ex("Digits", "phone is \"555-0100\"", "ReplaceRegexp(phone, \"[0-9]\", \"#\", true, true)", "\"###-####\""),
    ),
)
