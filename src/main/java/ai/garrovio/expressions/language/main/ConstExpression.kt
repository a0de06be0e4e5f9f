package ai.garrovio.expressions.language.main

/** A literal. */
sealed interface ConstExpression : GarrovioExpression
