/*
 * Represents a single bare or backticked name; toString restores the backticks, so a name read
 * from `my col` prints as `my col` again.
 */
package ai.garrovio.expressions.language.main

/**
 * A plain name at [start] with [length] characters in the text (-1 when built in code). [quoted]
 * is true when it was written between backticks.
 */
data class ReferenceName(
    override val name: String,
    val start: Int,
    val length: Int,
    val quoted: Boolean = false,
) : NamedExpression {
    override fun toString(): String = if (quoted) "`$name`" else name
}
