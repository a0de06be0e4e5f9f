/*
 * Turns expression text into a ParseInfo. Blank text returns the shared empty result without
 * running the parser; any other text goes to ExpressionParser.
 */
package ai.garrovio.expressions.parser.domain.parsed.factory

import ai.garrovio.core.highlighter.ExpressionParseError
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.parser.ExpressionParser
import ai.garrovio.expressions.parser.domain.parsed.ParseInfo
import ai.garrovio.expressions.resolve.ResolveContext

/** Parses expression text into a tree; names are not resolved here (see the resolve contexts). */
object ExpressionParsedFactory {
    /**
     * The context and function provider are accepted but not read here, so parsing alone never
     * resolves names.
     */
    @Suppress("UNUSED_PARAMETER")
    fun parse(expression: String, context: ResolveContext?, functionDeclarationProvider: FunctionDeclarationProvider?): ParseInfo =
        if (expression.isBlank()) ParseInfo.empty
        else try {
            ParseInfo(ExpressionParser(expression).parse())
        } catch (e: ExpressionParser.ExpressionSyntaxException) {
            // Only the parser's syntax exception is caught. It becomes the Empty tree plus one
            // error, and callers tell this apart from blank input by the non-empty error list.
            ParseInfo(Empty, listOf(ExpressionParseError(e.message ?: "Syntax error")))
        }
}
