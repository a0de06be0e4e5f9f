package ai.garrovio.core.highlighter

/**
 * Error for adding a field whose name already exists.
 */
data class DuplicateFieldError(val fieldName: String) : ErrorHighlighter("Field $fieldName already exists")
