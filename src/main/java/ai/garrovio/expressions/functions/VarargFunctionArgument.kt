package ai.garrovio.expressions.functions

import ai.garrovio.types.graph.expression.ExpressionType

/** The last argument of a function, which may be repeated (zero or more times when it has a default). */
class VarargFunctionArgument(
    name: String,
    argumentDescription: String,
    typeSet: Set<ExpressionType>,
    defaultValue: Any? = null,
) : FunctionArgument(name, argumentDescription, typeSet, defaultValue)
