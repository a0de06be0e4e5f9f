/*
 * Represents an integer literal with its offsets; a null value prints as the word null.
 */
package ai.garrovio.expressions.language.main

/** An integer literal; [value] is null when the text does not fit a Long. */
data class IntConst(val value: Long?, val start: Int = -1, val length: Int = -1) : ConstExpression {
    override fun toString(): String = value.toString()
}
