/*
 * Base for every error highlighter; isError is fixed true for all subclasses.
 */
package ai.garrovio.core.highlighter

abstract class ErrorHighlighter(message: String) : Highlighter(message) {
    override val isError: Boolean get() = true
}
