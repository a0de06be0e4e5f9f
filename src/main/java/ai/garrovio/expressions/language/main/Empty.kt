/*
 * Returned by the parser for whitespace-only text; prints as an empty string.
 */
package ai.garrovio.expressions.language.main

/** The empty expression (blank text). */
data object Empty : GarrovioExpression {
    override fun toString(): String = ""
}
