/*
 * Compiles one value expression for a place with an expected type and rules.
 * ExpressionParsedFactory parses the text, AllTypesResolver types it against this context, and the
 * result is then checked against expectedType, allowNull and the aggregation rule. Each later
 * check runs only while no error has been recorded, so a text gets at most one of these extra
 * errors. Names look first in additionalFields and then up the parent chain. The result carries a
 * tree and type only when the error list stays empty.
 */
package ai.garrovio.expressions.resolve

import ai.garrovio.core.highlighter.AggregationExpected
import ai.garrovio.core.highlighter.EmptyInvalidExpression
import ai.garrovio.core.highlighter.ForbiddenNull
import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.core.highlighter.ExpressionTypeMismatch
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.TypedEmpty
import ai.garrovio.expressions.parser.domain.parsed.factory.ExpressionParsedFactory
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.expressions.type.AllTypesResolver
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.NullType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.emptyIdentity

/**
 * The context of a value expression expected to be of [expectedType]: names resolve to the
 * parent's columns and to [additionalFields]. Aggregate calls are allowed only with
 * [allowAggregations] or [allowsAnyReference] (aggregated and plain references alike, as in pivot
 * aggregations). Without [allowNull] an always-null result is an error; with [isColumnReference]
 * the column references compiled in it must be of [expectedType] too. The remaining flags are
 * kept for the callers that set them and distinguish the context's hash.
 */
class ExpressionResolveContext(
    override val parentContext: ResolveContext,
    val expectedType: ExpressionType,
    functionDeclarationProvider: FunctionDeclarationProvider?,
    val allowNull: Boolean,
    val allowAggregations: Boolean,
    val additionalFields: AdditionalFields?,
    val allowsAnyReference: Boolean,
    val returnFunctionParameters: Boolean,
    val allowEmptyName: Boolean,
    val markerColumn: Boolean,
    val isColumnReference: Boolean,
) : ResolveContextWithParent {
    /**
     * A null provider falls back to the parent's. The chosen provider is used both for parsing and
     * by the resolver.
     */
    override val functionDeclarationProvider: FunctionDeclarationProvider =
        functionDeclarationProvider ?: parentContext.functionDeclarationProvider

    /**
     * Fields produced earlier in the node shadow the parent's columns. A null entry, which marks a
     * replaced input column, makes the let skip, so the name falls through to the parent and
     * resolves to the input column.
     */
    override fun resolveName(name: String): ResolveResult<CompiledField> =
        additionalFields?.fields?.get(name)?.let { ResolveResult.ok(it) } ?: parentContext.resolveName(name)

    /**
     * Parses and types [expression]. Errors go to [nodeHighlighters] at [identity]; on any error
     * the result has no parsed tree and no type. Blank text gives the [Empty] tree when
     * [allowEmpty], an error otherwise.
     */
    fun compileExpression(
        expression: String,
        nodeHighlighters: NodeHighlighters? = null,
        identity: PathIdentity = emptyIdentity,
        allowSystemFunction: Boolean = false,
        allowEmpty: Boolean = false,
    ): DeclaredValueExpression {
        // Errors are collected locally as well as sent to nodeHighlighters. Later checks and the
        // shape of the result depend on whether any error occurred, even when nodeHighlighters is
        // null.
        val errors = ArrayList<Highlighter>()
        fun report(h: Highlighter) {
            errors += h
            nodeHighlighters?.addHighlighter(identity, h)
        }
        val parsed = ExpressionParsedFactory.parse(expression, this, functionDeclarationProvider)
        parsed.errors.forEach(::report)
        // Empty comes back for blank text or a failed parse. Parse errors are already reported at
        // this point, so EmptyInvalidExpression is added only for blank text that is not allowed,
        // and the result is untyped in both cases.
        if (parsed.result == Empty) {
            // An allowed blank gives the TypedEmpty tree with no type, and nothing is reported.
            if (errors.isEmpty() && allowEmpty) return DeclaredValueExpression(expression, TypedEmpty, null)
            if (errors.isEmpty()) report(EmptyInvalidExpression)
            return DeclaredValueExpression(expression, null, null)
        }
        // Aggregate calls are enabled when either flag is set. The additional fields are passed
        // too, so the resolver types names produced earlier in the node.
        val resolver = AllTypesResolver(
            functionDeclarationProvider, this, nodeHighlighters, identity,
            allowSystemFunction = allowSystemFunction,
            allowAggregations = allowAggregations || allowsAnyReference,
            additionalFields = additionalFields,
        )
        val typed = resolver.resolveAll(parsed.result)
        // The resolver has already sent its errors to nodeHighlighters itself, so they are only
        // appended here, not reported again.
        errors += resolver.errors
        val type = typed.type
        // The expected-type check runs only on a typed result without errors, and fits decides
        // compatibility; for example, an Integer result where Boolean is expected gives one
        // ExpressionTypeMismatch.
        if (type != null && errors.isEmpty() && !ExpressionTypeUtils.fits(type, expectedType)) {
            report(ExpressionTypeMismatch(expectedType.toString(), type.toString()))
        }
        // A result typed exactly NullType is rejected without allowNull, unless an earlier error
        // has already been recorded.
        if (errors.isEmpty() && !allowNull && type == NullType) report(ForbiddenNull("This value cannot be NULL."))
        // Where the place must aggregate, reading a column outside every aggregate call is an
        // error, for example price in price + agg(qty) when agg is an aggregate.
        // allowsAnyReference lifts this rule.
        if (errors.isEmpty() && shouldHaveAggregation && !allowsAnyReference && resolver.readsColumnOutsideAggregation) {
            report(AggregationExpected(expression))
        }
        // Dependencies and row-number use are returned even on error, so callers still learn which
        // columns the text refers to.
        val dependsOn = resolver.dependsOn.toList()
        return if (errors.isEmpty()) DeclaredValueExpression(expression, typed, type, dependsOn, resolver.hasRowNum)
        else DeclaredValueExpression(expression, null, null, dependsOn, resolver.hasRowNum)
    }

    /**
     * The hash covers the parent, the expected type, every flag in a fixed order and the
     * additional fields, so contexts that could compile the same text differently hash apart.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        super.appendHash(builder)
        builder.appendHash(expectedType.toString())
        builder.appendHash(listOf(allowNull, allowAggregations, allowsAnyReference, returnFunctionParameters, allowEmptyName, markerColumn, isColumnReference))
        additionalFields?.let { builder.appendHash(it.id); builder.appendHash(it.fields.entries.map { (k, v) -> listOf(k, v) }) }
    }
}
