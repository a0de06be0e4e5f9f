/*
 * Puts one node's columns in scope over a parent context. Names resolve first against
 * providedFields, optionally behind an alias prefix, and then fall back to the parent. The context
 * sets its own function provider, flow settings and row-number flag, and never demands
 * aggregation. The hash adds the node, its fields, the row-number flag and the alias to the
 * parent's hash.
 */
package ai.garrovio.expressions.resolve

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.result.ResolveItem
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.expressions.resolve.result.toResolveItem
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.TableField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId

/**
 * The columns of node [nodeId]: a name resolves to the provided field of that name (also when
 * written as alias.name). Anything else is asked of the parent.
 */
class TableResolveContext(
    val parentResolveContext: ResolveContext,
    val nodeId: NodeId,
    val providedFields: List<CompiledField>,
    override val functionDeclarationProvider: FunctionDeclarationProvider,
    override val flowSettings: FlowSettings,
    override val canHaveRowNum: Boolean,
    val alias: String?,
) : ResolveContextWithParent {
    /**
     * The inherited defaults read from the constructor's parentResolveContext through this
     * property.
     */
    override val parentContext: ResolveContext get() = parentResolveContext
    override val shouldHaveAggregation: Boolean get() = false
    override val emptyProvidedFields: Boolean get() = providedFields.isEmpty()

    override val availableTableFields: Sequence<ResolveItem<TableField>>
        get() = providedFields.asSequence().map { TableField(nodeId, it).toResolveItem() }

    /**
     * Returns the compiled fields directly instead of rebuilding them from table fields.
     */
    override val availableCompiledFields: Sequence<CompiledField> get() = providedFields.asSequence()

    override fun resolveName(name: String): ResolveResult<CompiledField> {
        // With alias t, the name t.price is looked up as price. A name without that prefix, or any
        // name when alias is null, is looked up unchanged.
        val plain = if (alias != null && name.startsWith("$alias.")) name.substring(alias.length + 1) else name
        // If field names repeat, the first match wins. The parent receives the original text,
        // prefix included.
        return providedFields.firstOrNull { it.name == plain }?.let { ResolveResult.ok(it) }
            ?: parentResolveContext.resolveName(name)
    }

    override fun appendHash(builder: HashedIdBuilder) {
        super.appendHash(builder)
        builder.appendHash(nodeId)
        builder.appendHash(providedFields)
        builder.appendHash(canHaveRowNum)
        builder.appendHash(alias)
    }
}
