package ai.garrovio.expressions.language.main

/** The typed form of [Empty]. */
val TypedEmpty = TypedGarrovioExpression(Empty, emptyMap())
