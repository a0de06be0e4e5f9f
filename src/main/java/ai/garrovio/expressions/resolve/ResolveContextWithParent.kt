/*
 * Lets a context override only what differs from its parent. Every member defaults to the parent's
 * answer, so a chain of contexts asks each layer in turn. The default hash is the parent's hash,
 * and implementors extend it after calling super.
 */
package ai.garrovio.expressions.resolve

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.result.ResolveItem
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.TableField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId

/** A context layered over [parentContext]; everything not overridden is the parent's. */
interface ResolveContextWithParent : ResolveContext {
    val parentContext: ResolveContext

    /**
     * Implementors may replace this with their own provider, as ExpressionResolveContext does;
     * this getter reads the parent on every call.
     */
    override val functionDeclarationProvider: FunctionDeclarationProvider get() = parentContext.functionDeclarationProvider
    override val flowSettings: FlowSettings get() = parentContext.flowSettings
    override val flowConnection: FlowConnection? get() = parentContext.flowConnection
    override val canHaveRowNum: Boolean get() = parentContext.canHaveRowNum
    override val shouldHaveAggregation: Boolean get() = parentContext.shouldHaveAggregation
    override val targetType: ObjectType? get() = parentContext.targetType
    override val emptyProvidedFields: Boolean get() = parentContext.emptyProvidedFields
    /**
     * The two field sequences are forwarded separately. A layer that overrides only
     * availableTableFields therefore still reports the parent's compiled fields rather than ones
     * derived from its own table fields.
     */
    override val availableTableFields: Sequence<ResolveItem<TableField>> get() = parentContext.availableTableFields
    override val availableCompiledFields: Sequence<CompiledField> get() = parentContext.availableCompiledFields

    /**
     * Name lookup goes straight to the parent. Layers that add names check their own first and
     * fall back to this.
     */
    override fun resolveName(name: String): ResolveResult<CompiledField> = parentContext.resolveName(name)
    override fun resolveNodeProvidedFields(nodeId: NodeId): List<CompiledField> = parentContext.resolveNodeProvidedFields(nodeId)
    override fun resolveNodeReference(nodeId: NodeId): DeclaredNodeReference? = parentContext.resolveNodeReference(nodeId)

    override fun appendHash(builder: HashedIdBuilder) {
        // Because the whole parent is hashed, a change anywhere lower in the chain changes the
        // hash of every context built on it.
        builder.appendHash(parentContext)
    }
}
