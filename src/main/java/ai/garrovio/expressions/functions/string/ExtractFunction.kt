/*
 * Extract returns the text matched by a regular expression, or by one of its capturing groups, and
 * null when nothing matches. group defaults to 0, the whole match, as in the zip code example.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * In the Group example, the escaped dollar sign stops Kotlin from reading a string template, so
 * the pattern is @(.+) followed by an end anchor. Group 1 then returns example.com without the @.
 */
object ExtractFunction : FunctionDeclaration(
    "Extract", PrimitiveType.String,
    "Returns the part of [value] matched by [pattern], or by its capturing [group] when given; null when nothing matches.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression.", *TEXT),
        arg("group", "The capturing group to return; 0 for the whole match.", *INT, default = 0),
    ),
    listOf(
        ex("Zip code", "address is \"12 Main St, 75001 Paris\"", "Extract(address, \"[0-9]{5}\")", "\"75001\""),
        ex("Group", "email is \"ann@example.com\"", "Extract(email, \"@(.+)\$\", 1)", "\"example.com\""),
    ),
)
