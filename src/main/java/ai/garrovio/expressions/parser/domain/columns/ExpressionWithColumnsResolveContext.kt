/*
 * Checks text templates against the columns visible from parentContext: it scans ${name}
 * placeholders left to right, resolves each name through resolveName, and returns the unchanged
 * template with the names that resolved. Problems become highlighters rather than exceptions, so a
 * template with errors still yields a result.
 */
package ai.garrovio.expressions.parser.domain.columns

import ai.garrovio.core.highlighter.ExpressionParseError
import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.core.highlighter.UnknownColumnError
import ai.garrovio.core.highlighter.UnknownColumnWarning
import ai.garrovio.expressions.declared.DeclaredExpressionWithColumns
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.ResolveContextWithParent
import ai.garrovio.expressions.resolve.result.ResolveStatus
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.emptyIdentity

/** The context of a text template (API path or body, prompt) whose `${column}` placeholders name columns. */
class ExpressionWithColumnsResolveContext(override val parentContext: ResolveContext) : ResolveContextWithParent {
    /**
     * Finds the placeholders of [expr] and checks that each names a column exactly as written (the
     * text between the braces is what gets substituted); an unknown one is an error, or a warning
     * with [useWarnings].
     */
    fun compileExpressionWithColumns(
        expr: String,
        nodeHighlighters: NodeHighlighters? = null,
        identity: PathIdentity = emptyIdentity,
        useWarnings: Boolean = false,
    ): DeclaredExpressionWithColumns {
        // A no-op when nodeHighlighters is null, so such calls only collect column names.
        fun report(h: Highlighter) = nodeHighlighters?.addHighlighter(identity, h)
        // Keeps first-seen order and drops repeats, so ${a}-${b}-${a} gives [a, b].
        val columns = LinkedHashSet<String>()
        var i = expr.indexOf("\${")
        while (i >= 0) {
            val end = expr.indexOf('}', i + 2)
            if (end < 0) {
                // No later } exists, so scanning stops here; the position given is that of the $,
                // counted from 1.
                report(ExpressionParseError("Unclosed '\${' at position ${i + 1}"))
                break
            }
            // Not trimmed, so ${ a } looks up a name with its spaces.
            val name = expr.substring(i + 2, end)
            when {
                name.isEmpty() -> report(ExpressionParseError("Empty column name at position ${i + 1}"))
                resolveName(name).status == ResolveStatus.OK -> columns += name
                else -> report(if (useWarnings) UnknownColumnWarning(name) else UnknownColumnError(name))
            }
            // The next search starts past the closing brace.
            i = expr.indexOf("\${", end + 1)
        }
        return DeclaredExpressionWithColumns(expr, columns.toList())
    }
}
