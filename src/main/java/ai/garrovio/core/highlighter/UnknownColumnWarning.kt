package ai.garrovio.core.highlighter

/**
 * Warning counterpart of UnknownColumnError, with the same message text.
 */
data class UnknownColumnWarning(val name: String) : WarningHighlighter("Unknown column $name")
