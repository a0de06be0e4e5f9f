/*
 * Error naming the function and what is wrong with its arguments.
 */
package ai.garrovio.core.highlighter

data class WrongFunctionArguments(val functionName: String, val details: String) : ErrorHighlighter("Wrong arguments of $functionName: $details")
