package ai.garrovio.core.highlighter

import ai.garrovio.types.graph.expression.FieldType

/**
 * Error for a non-constant expression; expectedType is kept but not put in the message.
 */
data class ConstExpressionExpectedError(val details: String, val expectedType: FieldType?) : ErrorHighlighter("Constant expression expected: $details")
