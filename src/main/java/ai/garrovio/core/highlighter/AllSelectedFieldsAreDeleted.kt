package ai.garrovio.core.highlighter

/**
 * Error for a property whose selected fields have all been deleted.
 */
data class AllSelectedFieldsAreDeleted(val property: String) : ErrorHighlighter("All fields selected in $property are deleted")
