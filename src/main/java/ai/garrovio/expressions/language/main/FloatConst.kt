/*
 * Represents a fraction or exponent literal as a Double with its offsets.
 */
package ai.garrovio.expressions.language.main

data class FloatConst(val value: Double, val start: Int = -1, val length: Int = -1) : ConstExpression {
    override fun toString(): String = value.toString()
}
