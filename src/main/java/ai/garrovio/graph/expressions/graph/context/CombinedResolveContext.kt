/*
 * Merges several parent resolve contexts into one, so an expression can see names and fields from
 * all of them. Lookups ask the parents in list order and take the first usable answer. Flags are
 * merged with all or any. Table fields and hash input are gathered from every parent.
 */
package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.result.ResolveItem
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.expressions.resolve.result.ResolveStatus
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.TableField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId

class CombinedResolveContext(
    private val parentContexts: List<ResolveContext>,
    override val functionDeclarationProvider: FunctionDeclarationProvider,
    override val flowSettings: FlowSettings,
) : ResolveContext {

    /**
     * Uses only the first parent's connection, so the list must not be empty or first() throws;
     * the factory function builds this class only for two or more contexts.
     */
    override val flowConnection: FlowConnection? get() = parentContexts.first().flowConnection

    /**
     * Row numbers are allowed only if every parent allows them.
     */
    override val canHaveRowNum: Boolean get() = parentContexts.all { it.canHaveRowNum }

    /**
     * Aggregation is required as soon as one parent requires it.
     */
    override val shouldHaveAggregation: Boolean get() = parentContexts.any { it.shouldHaveAggregation }

    override val targetType: ObjectType? get() = parentContexts.firstNotNullOfOrNull { it.targetType }

    // True as soon as any parent context reports empty provided fields
    override val emptyProvidedFields: Boolean get() = !parentContexts.none { it.emptyProvidedFields }

    override val availableTableFields: Sequence<ResolveItem<TableField>>
        get() = parentContexts.asSequence().flatMap { it.availableTableFields }

    /**
     * Parents are asked lazily in order, and the search stops at the first OK result: if the
     * second of three parents resolves the name, the third is never asked. With no OK result, the
     * shared unresolved marker is returned.
     */
    override fun resolveName(name: String): ResolveResult<CompiledField> = parentContexts.asSequence().map { it.resolveName(name) }.firstOrNull { it.status == ResolveStatus.OK }  ?: ResolveResult.unresolvedCompiledField

    /**
     * The first non-null list wins, and the empty-list fallback means callers never get null.
     */
    override fun resolveNodeProvidedFields(nodeId: NodeId): List<CompiledField> =
        parentContexts.firstNotNullOfOrNull { it.resolveNodeProvidedFields(nodeId) } ?: emptyList()

    override fun resolveNodeReference(nodeId: NodeId): DeclaredNodeReference? =
        parentContexts.firstNotNullOfOrNull { it.resolveNodeReference(nodeId) }

    /**
     * Each parent is fed into the hash builder in list order.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        parentContexts.forEach { builder.appendHash(it) }
    }
}
