/*
 * Represents the null literal with its offsets, -1 for the shared positionless Null.empty.
 */
package ai.garrovio.expressions.language.main

/** The null literal. */
data class Null(val start: Int = -1, val length: Int = -1) : ConstExpression {
    override fun toString(): String = "null"

    companion object {
        val empty = Null()
    }
}
