/*
 * Base for every warning highlighter; isError is fixed false.
 */
package ai.garrovio.core.highlighter

abstract class WarningHighlighter(message: String) : Highlighter(message) {
    override val isError: Boolean get() = false
}
