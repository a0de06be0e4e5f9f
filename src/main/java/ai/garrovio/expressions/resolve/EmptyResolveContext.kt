/*
 * A root resolve context with nothing in scope. Every name lookup returns the shared unresolved
 * result, node lookups give nothing, and functions come from the empty provider. Only the flow
 * settings are real, and they are the only input to its hash, so two empty contexts with equal
 * settings hash alike.
 */
package ai.garrovio.expressions.resolve

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.emptyFunctionDeclarationProvider
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId

/** A context where no name, node or column resolves (only literals and enum members compile). */
class EmptyResolveContext(override val flowSettings: FlowSettings) : ResolveContext {
    override val functionDeclarationProvider: FunctionDeclarationProvider get() = emptyFunctionDeclarationProvider
    override val flowConnection: FlowConnection? get() = null
    override val canHaveRowNum: Boolean get() = false
    /**
     * Because no aggregation is demanded, an ExpressionResolveContext placed directly over this
     * one never raises AggregationExpected.
     */
    override val shouldHaveAggregation: Boolean get() = false
    override val targetType: ObjectType? get() = null
    /**
     * Reports no provided fields, which matches resolveNodeProvidedFields returning an empty list.
     */
    override val emptyProvidedFields: Boolean get() = true

    override fun resolveName(name: String): ResolveResult<CompiledField> = ResolveResult.unresolvedCompiledField
    override fun resolveNodeProvidedFields(nodeId: NodeId): List<CompiledField> = emptyList()
    override fun resolveNodeReference(nodeId: NodeId): DeclaredNodeReference? = null

    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(flowSettings)
    }
}
