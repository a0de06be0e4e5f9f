/*
 * Holds the compiled form of a PivotNode whose column values become output columns. It keeps the
 * column values, group-by sort keys, aggregation expressions and the earlier fields it uses. It
 * also holds flags for skipping value loading and for adding totals. It reads one upstream table,
 * which dependsOn exposes alone.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.graph.declared.CompiledSortBy
import ai.garrovio.graph.declared.DeclaredColumnValues
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredPivotNodeValuesAreColumns
/**
 * instanceId is passed to the base class in the position where the other declared nodes pass
 * hashId.
 */
constructor(
    declaration: PivotNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    instanceId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val valuesAsColumns: DeclaredColumnValues,
    val groupBy: List<CompiledSortBy>,
    val aggregations: List<DeclaredValueExpression>,
    override val usedPreviousFields: List<String>,
    val noValueLoading: Boolean,
    val addTotals: Boolean,
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        instanceId,
        providedFields,
        fieldsMetaInfo,
    ), DeclaredComplexNode, DeclaredFollowUpNode {

    // Rebuilt as a one-element list on each access, so the only dependency reported is
    // dependsOnTable.
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf(dependsOnTable)
}
