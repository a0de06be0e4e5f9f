package ai.garrovio.core.highlighter

/**
 * Error that keeps the file name, though the message does not show it.
 */
data class FileNameWasNotSetError(val fileName: String) : ErrorHighlighter("File name was not set")
