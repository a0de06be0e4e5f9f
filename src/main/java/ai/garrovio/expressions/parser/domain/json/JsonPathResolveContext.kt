/*
 * Compiles JSON path text under a parent resolve context, against a field type that may be
 * unknown. compileJsonPath parses with JsonPath.parse and reports syntax failures to the given
 * highlighters. It then asks the parsed path for the type it selects. Every result keeps the
 * original text. The hash adds the target type's text to the parent's hash, so contexts over
 * different types hash apart.
 */
package ai.garrovio.expressions.parser.domain.json

import ai.garrovio.core.highlighter.ExpressionParseError
import ai.garrovio.core.highlighter.InvalidType
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.expressions.declared.DeclaredJsonPathExpression
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.ResolveContextWithParent
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.emptyIdentity

/** The context of a JSON path into values of [type] (null: unknown, the path is only parsed). */
class JsonPathResolveContext(override val parentContext: ResolveContext, val type: FieldType?) : ResolveContextWithParent {
    /**
     * Parses [expression] and, when [type] is known, finds the type it selects. A syntax error is
     * always reported; a path missing from [type] only with [hasToResolve].
     */
    fun compileJsonPath(
        expression: String,
        nodeHighlighters: NodeHighlighters? = null,
        identity: PathIdentity = emptyIdentity,
        hasToResolve: Boolean = false,
    ): DeclaredJsonPathExpression {
        // Blank or whitespace-only text comes back unparsed and untyped with no highlight, so an
        // unset path never produces an error.
        if (expression.isBlank()) return DeclaredJsonPathExpression(expression, null, null)
        val parsed = try {
            JsonPath.parse(expression)
        } catch (e: IllegalArgumentException) {
            // Only IllegalArgumentException counts as a syntax error; its message, or the fixed
            // fallback, becomes the highlight at identity.
            nodeHighlighters?.addHighlighter(identity, ExpressionParseError(e.message ?: "Invalid JSON path"))
            return DeclaredJsonPathExpression(expression, null, null)
        }
        val resolved = parsed.resolveType(type)
        // With a null type, resolveType has nothing to select from, so the missing-path error
        // needs both a known type and hasToResolve.
        if (resolved == null && hasToResolve && type != null) {
            nodeHighlighters?.addHighlighter(identity, InvalidType("JSON path $expression does not exist in $type"))
        }
        return DeclaredJsonPathExpression(expression, parsed, resolved)
    }

    override fun appendHash(builder: HashedIdBuilder) {
        super.appendHash(builder)
        builder.appendHash(type?.toString())
    }
}
