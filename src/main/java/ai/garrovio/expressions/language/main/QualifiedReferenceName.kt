/*
 * Represents a name qualified by another name; toString re-adds backticks to quoted parts, so the
 * printed text reads back as the same reference.
 */
package ai.garrovio.expressions.language.main

/** [qualifier].[name], e.g. the enum literal DecimalSeparator.PERIOD; offsets are those of [name]. */
data class QualifiedReferenceName(
    val qualifier: ReferenceName,
    override val name: String,
    val start: Int,
    val length: Int,
    val quoted: Boolean = false,
) : NamedExpression {
    override fun toString(): String = "$qualifier." + if (quoted) "`$name`" else name
}
