package ai.garrovio.core.highlighter

/**
 * Error whose message is the given details verbatim.
 */
data class EnrichmentCompilerNotProvidedError(val details: String) : ErrorHighlighter(details)
