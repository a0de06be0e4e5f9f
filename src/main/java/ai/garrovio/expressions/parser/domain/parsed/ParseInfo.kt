/*
 * Holds a parse tree and its errors. The shared empty instance carries the Empty tree with no
 * errors, and blank text gets exactly this instance.
 */
package ai.garrovio.expressions.parser.domain.parsed

import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.GarrovioExpression

/** A parsed expression; [result] is [Empty] for blank text and when parsing failed ([errors] say why). */
data class ParseInfo(val result: GarrovioExpression, val errors: List<Highlighter> = emptyList()) {
    companion object {
        val empty = ParseInfo(Empty)
    }
}
