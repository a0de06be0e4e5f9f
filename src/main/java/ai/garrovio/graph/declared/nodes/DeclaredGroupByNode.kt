/*
 * Describes a compiled aggregation step over one upstream table. It holds the aggregation columns,
 * each pairing an output field with its value expression, the grouping columns, a sort order over
 * columns or aggregations, a totals flag and the names of previous fields it uses. The class is
 * open, so subclasses can reuse this shape.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.graph.declared.CompiledSortByColumnOrAggregation
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * declaration is typed as the general Node rather than a specific node class. usedPreviousFields
 * overrides a member declared by a supertype.
 */
open class DeclaredGroupByNode(
        declaration: Node,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: String,
        providedFields: List<CompiledField>,
        fieldsMetaInfo: List<FieldInfo>,
        override val dependsOnTable: CompiledNodeReference,
        val aggregationColumns: List<Pair<CompiledField, DeclaredValueExpression>>,
        val groupBy: List<DeclaredColumnReferenceExpression>,
        val sortBy: List<CompiledSortByColumnOrAggregation>,
        val addTotals: Boolean,
        override val usedPreviousFields: List<String>
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo
), DeclaredComplexNode, DeclaredFollowUpNode {
    /**
     * Returns the same single-table list as the DeclaredFollowUpNode default. Declaring it here
     * fixes the result whichever supertype's version would otherwise apply.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf(dependsOnTable)
}
