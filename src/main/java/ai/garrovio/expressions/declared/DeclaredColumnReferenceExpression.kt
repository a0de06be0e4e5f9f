/*
 * Pairs a column reference as it was typed with its parsed, typed name. name and nameByExpression
 * read that name. asValue turns the reference into a value expression that reads the column, and
 * appendHash feeds the reference into hashed ids.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.expressions.language.main.TypedNamedExpression
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A compiled column reference: the text as typed and the name it parsed to, with its type. */
data class DeclaredColumnReferenceExpression(
    val rawExpression: String,
    val parsedExpression: TypedNamedExpression?,
) : ProvidesHashedId {
    /** A reference to the column [columnName], already known to exist (e.g. a JSON field). */
    constructor(columnName: String) : this(columnName, TypedNamedExpression(ReferenceName(columnName, -1, -1), null))

    /** The plain column name; blank when nothing is referenced. */
    val name: String get() = nameByExpression ?: ""

    /** The name the expression refers to, null when it did not parse. */
    val nameByExpression: String? get() = parsedExpression?.expression?.name

    /** The reference as a value expression reading that column. */
    fun asValue(): DeclaredValueExpression {
        // An unparsed reference keeps only its raw text on the empty value expression, so callers
        // still see what was typed.
        val parsed = parsedExpression ?: return DeclaredValueExpression.empty.copy(rawExpression = rawExpression)
        val type = parsed.type
        // The type map holds one entry mapping the reference to its type, or no entry when the
        // type is unknown. The column's name is the only dependency.
        return DeclaredValueExpression(
            rawExpression,
            TypedGarrovioExpression(parsed.expression, if (type == null) emptyMap() else mapOf(parsed.expression to type)),
            type,
            listOf(parsed.expression.name),
            false,
        )
    }

    /**
     * Two references with different raw text hash differently, even when they name the same column
     * and type.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(rawExpression)
        builder.appendHash(name)
        builder.appendHash(parsedExpression?.type?.toString())
    }

    companion object {
        /**
         * Has no parsed expression, so its name is blank and asValue gives the empty value
         * expression.
         */
        val empty = DeclaredColumnReferenceExpression("", null)
    }
}
