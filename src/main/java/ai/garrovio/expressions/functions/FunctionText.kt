package ai.garrovio.expressions.functions

/** A description or signature text of a function. */
data class FunctionText(val text: String)
