package ai.garrovio.expressions.resolve

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.ExpressionType

/**
 * The context of a value expression of [expectedType] over this one. Callers name the same
 * setting in several ways, all accepted: the expected type also as [expectedLiteralType],
 * [expectedReturnType] or [where]; [allowNull] also as [nullable] or [isNullable]; aggregation
 * as [allowAggregations] or [aggregationAllowed]. [functionDeclarationProvider] null keeps this
 * context's functions.
 */
fun ResolveContext.exprResolveContext(
    expectedType: ExpressionType = AnyType,
    functionDeclarationProvider: FunctionDeclarationProvider? = null,
    allowNull: Boolean = true,
    allowAggregations: Boolean = false,
    additionalFields: AdditionalFields? = null,
    returnFunctionParameters: Boolean = false,
    allowEmptyName: Boolean = false,
    allowsAnyReference: Boolean = false,
    markerColumn: Boolean = false,
    isColumnReference: Boolean = false,
    nullable: Boolean? = null,
    isNullable: Boolean? = null,
    aggregationAllowed: Boolean? = null,
    expectedLiteralType: ExpressionType? = null,
    expectedReturnType: ExpressionType? = null,
    where: ExpressionType? = null,
): ExpressionResolveContext = ExpressionResolveContext(
    parentContext = this,
    expectedType = expectedLiteralType ?: expectedReturnType ?: where ?: expectedType,
    functionDeclarationProvider = functionDeclarationProvider,
    allowNull = nullable ?: isNullable ?: allowNull,
    allowAggregations = aggregationAllowed ?: allowAggregations,
    additionalFields = additionalFields,
    allowsAnyReference = allowsAnyReference,
    returnFunctionParameters = returnFunctionParameters,
    allowEmptyName = allowEmptyName,
    markerColumn = markerColumn,
    isColumnReference = isColumnReference,
)
