/*
 * Error for a setting that must be one character, with its description.
 */
package ai.garrovio.core.highlighter

data class WrongSymbol(val symbol: String, val description: String) : ErrorHighlighter("$description should be a single character, got $symbol")
