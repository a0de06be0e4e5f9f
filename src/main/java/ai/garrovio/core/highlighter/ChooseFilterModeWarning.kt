package ai.garrovio.core.highlighter

/**
 * Warning, not an error, asking the user to choose a filter mode.
 */
data object ChooseFilterModeWarning : WarningHighlighter("Choose a filter mode")
