/*
 * Wraps literal value text. The shared empty instance equals any default-built one, because
 * equality compares the text.
 */
package ai.garrovio.expressions.primitive

import kotlinx.serialization.Serializable

@Serializable
data class PrimitiveValueExpression(val expression: String = "") {
    override fun toString(): String = expression

    companion object {
        val empty = PrimitiveValueExpression("")
    }
}
