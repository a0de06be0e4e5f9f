package ai.garrovio.expressions.language.main

import ai.garrovio.types.graph.expression.ExpressionType

/** A name with its resolved type (null when it does not resolve). */
data class TypedNamedExpression(val expression: NamedExpression, val type: ExpressionType?)
