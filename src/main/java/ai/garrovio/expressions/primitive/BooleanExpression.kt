/*
 * Wraps boolean expression text; toString returns the raw text.
 */
package ai.garrovio.expressions.primitive

import kotlinx.serialization.Serializable

@Serializable
data class BooleanExpression(val expression: String = "") {
    override fun toString(): String = expression
}
