/*
 * Provides a scope for writing into a target table. It extends a parent context with the target's
 * fields, each tagged with the target node id, so expressions see them alongside everything the
 * parent exposes. The target type is built once from those fields at construction. Aggregation is
 * always off, and the hash adds the node id and each target field after the inherited hashing.
 */
package ai.garrovio.graph.expressions.graph.context

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.ResolveContextWithParent
import ai.garrovio.expressions.resolve.result.ResolveItem
import ai.garrovio.expressions.resolve.result.toResolveItem
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.IGarrovioField
import ai.garrovio.types.graph.field.TableField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import kotlin.sequences.Sequence

class TargetTableResolveContext(
    override val parentContext: ResolveContext,
    private val targetFields: List<CompiledField>,
    private val nodeId: NodeId,
    override val functionDeclarationProvider: FunctionDeclarationProvider,
    override val flowSettings: FlowSettings,
    override val canHaveRowNum: Boolean,
) : ResolveContextWithParent {
    override val shouldHaveAggregation: Boolean = false
    /**
     * Computed once at construction from targetFields, so it reflects the list exactly as it was
     * passed in.
     */
    override val targetType: ObjectType = ObjectType.fromGarrovioFields(
        targetFields.toTypedArray<IGarrovioField>()
    )

    /**
     * Reports empty only when the inherited check reports empty and there are no target fields.
     */
    override val emptyProvidedFields: Boolean
        get() = super.emptyProvidedFields && targetFields.isEmpty()

    /**
     * Rebuilt on every read, with parent items first and then one item per target field; for
     * example, two parent items and one target field give three items with the target last.
     */
    override val availableTableFields: Sequence<ResolveItem<TableField>>
        get() {
            val targetFields = this.targetFields.asSequence().map {
                TableField(nodeId, it).toResolveItem()
            }
            return parentContext.availableTableFields + targetFields
        }

    override fun appendHash(builder: HashedIdBuilder) {
        // Inherited hashing runs first, then the node id, then the fields in list order.
        super.appendHash(builder)
        builder.appendHash(nodeId)
        targetFields.forEach {
            builder.appendHash(it)
        }
    }
}
