/*
 * Holds the compiled form of a pivot declaration that reads from one upstream table. It carries
 * the column values, grouping keys, aggregations and two flags for later stages to read. The
 * shared node data goes to DeclaredNode, and the class also takes the complex-node and
 * follow-up-node roles.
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

class DeclaredPivotNodeValuesAreRows(
    override val declaration: PivotNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val valuesAsColumns: DeclaredColumnValues,
    val groupBy: List<CompiledSortBy>,
    val aggregations: List<DeclaredValueExpression>,
    override val usedPreviousFields: List<String>,
    val noValueLoading: Boolean,
    val addTotals: Boolean,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredComplexNode, DeclaredFollowUpNode {
    /**
     * Each read builds a new one-element list, so the single upstream table is the only dependency
     * this node reports.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf(dependsOnTable)
}
