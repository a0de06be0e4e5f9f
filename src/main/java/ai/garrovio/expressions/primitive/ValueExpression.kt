/*
 * Wraps value expression text; toString returns it unchanged.
 */
package ai.garrovio.expressions.primitive

import kotlinx.serialization.Serializable

@Serializable
data class ValueExpression(val expression: String = "") {
    override fun toString(): String = expression
}
