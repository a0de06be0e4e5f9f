package ai.garrovio.expressions.language.main

/**
 * A node of a parsed expression. Nodes compare by value (positions included where a node has
 * them), so they can key the type map of a [TypedGarrovioExpression].
 */
sealed interface GarrovioExpression
