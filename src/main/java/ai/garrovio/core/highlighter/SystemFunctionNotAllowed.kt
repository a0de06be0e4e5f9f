package ai.garrovio.core.highlighter

/**
 * Error for a system function used where it is not allowed.
 */
data class SystemFunctionNotAllowed(val functionName: String) : ErrorHighlighter("System function $functionName is not allowed here")
