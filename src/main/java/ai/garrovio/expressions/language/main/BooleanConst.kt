/*
 * Represents a Boolean literal with its offset and length in the text, both -1 when it has no
 * position.
 */
package ai.garrovio.expressions.language.main

data class BooleanConst(val value: Boolean, val start: Int = -1, val length: Int = -1) : ConstExpression {
    override fun toString(): String = value.toString()

    companion object {
        /** Shared literals without a position, for expressions built in code. */
        val emptyTrue = BooleanConst(true)
        val emptyFalse = BooleanConst(false)
    }
}
