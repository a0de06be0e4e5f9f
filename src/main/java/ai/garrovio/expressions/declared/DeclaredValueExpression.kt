/*
 * Holds one compiled value expression with its result type, the input columns it reads and its
 * row-number flag, and feeds these into a hashed id. fieldType narrows the stored type for use as
 * a column type and falls back to a default otherwise.
 */
package ai.garrovio.expressions.declared

import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/**
 * A compiled value expression: the text, its typed tree (null when it failed to compile), its
 * type, the input columns it reads and whether it uses the row number.
 */
data class DeclaredValueExpression(
    val rawExpression: String,
    val parsedExpression: TypedGarrovioExpression?,
    val type: ExpressionType?,
    val dependsOn: List<String> = emptyList(),
    val hasRowNum: Boolean = false,
) : ProvidesHashedId {
    /** A value known only by its type, e.g. a placeholder; [isFilled] and [isExpression] are not kept. */
    @Suppress("UNUSED_PARAMETER")
    constructor(
        originalValue: String,
        resultValue: TypedGarrovioExpression?,
        type: ExpressionType?,
        isFilled: Boolean,
        isExpression: Boolean,
        dependsOnColumns: List<String>,
    ) : this(originalValue, resultValue, type, dependsOnColumns, false)

    /** The column type of the result, [default] when it is not a column type (null, unknown). */
    fun fieldType(default: FieldType = PrimitiveType.default): FieldType = type as? FieldType ?: default

    /**
     * The typed tree is left out of the hash, so declarations with the same text, type string,
     * columns and row-number flag contribute the same values to the builder.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(rawExpression)
        builder.appendHash(type?.toString())
        builder.appendHash(dependsOn)
        builder.appendHash(hasRowNum)
    }

    companion object {
        /**
         * Placeholder with blank text and no tree or type; fieldType on it returns the default.
         */
        val empty = DeclaredValueExpression("", null, null, emptyList(), false)
    }
}
