package ai.garrovio.expressions.functions

/** One usage example: the input situation ([example]), the call ([expression]) and its [result]. */
data class FunctionExample(val name: String, val example: String, val expression: String, val result: String)
