package ai.garrovio.core.highlighter

/**
 * Error for an output name used more than once.
 */
data class DuplicateOutputNameError(val outputName: String) : ErrorHighlighter("Output name $outputName is duplicated")
