/*
 * Serves as the outermost resolve scope for a flow. Node ids are looked up in a fixed map of
 * compiled nodes to give their reference and provided fields, while plain names never resolve
 * here. Per-node table scopes are built on top of it by extension functions that take it as their
 * parent. Its hash folds in every node and each constructor setting.
 */
package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId

/**
 * canHaveRowNum defaults to false but sits before flowConnection, so callers that omit it must
 * pass flowConnection by name.
 */
class FlowResolveContext(
    private val currentNodes: Map<NodeId, CompiledNode>,
    override val functionDeclarationProvider: FunctionDeclarationProvider,
    override val flowSettings: FlowSettings,
    override val canHaveRowNum: Boolean = false,
    override val flowConnection: FlowConnection?,
) : ResolveContext {

    /**
     * These are fixed answers: no aggregation and no target type, and provided fields report as
     * empty because fields are reached only through resolveNodeProvidedFields.
     */
    override val shouldHaveAggregation: Boolean
        get() = false
    override val targetType: ObjectType?
        get() = null
    override val emptyProvidedFields: Boolean
        get() = true

    /**
     * Returns null when nodeId is not a key of the map.
     */
    override fun resolveNodeReference(nodeId: NodeId): DeclaredNodeReference? {
        val node = currentNodes[nodeId]
        return node?.nodeReference
    }

    /**
     * An unknown node id gives an empty list rather than null, so callers cannot tell a missing
     * node from one that provides no fields.
     */
    override fun resolveNodeProvidedFields(nodeId: NodeId): List<CompiledField> {
        val node = currentNodes[nodeId]
        return node?.providedFields ?: emptyList()
    }

    /**
     * Every name is unresolved at flow level, whatever its text.
     */
    override fun resolveName(name: String): ResolveResult<CompiledField> {
        return ResolveResult.unresolvedCompiledField
    }

    override fun appendHash(builder: HashedIdBuilder) {
        // nodes contribute through their object hash code
        currentNodes.values.forEach { builder.appendHash(it.hashCode()) }
        builder.appendHash(flowSettings)
        // A null connection contributes 0.
        builder.appendHash(flowConnection?.hashCode() ?: 0)
        builder.appendHash(canHaveRowNum)
        builder.appendHash(functionDeclarationProvider)
    }
}
