package ai.garrovio.expressions.functions.aggregation

import ai.garrovio.expressions.functions.FunctionArgument
import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.expressions.functions.FunctionExample
import ai.garrovio.types.graph.expression.ExpressionType

/** A function that folds the values of a column over all rows (of a group) into one value. */
abstract class AggregationFunctionDeclaration(
    name: String,
    retType: ExpressionType,
    description: String,
    arguments: List<FunctionArgument>,
    examples: List<FunctionExample>,
    infer: ((List<ExpressionType>) -> ExpressionType?)? = null,
) : FunctionDeclaration(name, retType, description, arguments, examples, infer = infer)
