/*
 * Records the compiled form of an unpivot over one upstream table: the columns that become rows,
 * the prior columns, the type of the value column and the names of earlier fields it uses.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.UnpivotNode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.CompiledField

/**
 * It implements both DeclaredComplexNode and DeclaredFollowUpNode, and usedPreviousFields and
 * dependsOnTable are passed in through the constructor as overrides rather than computed here.
 */
class DeclaredUnpivotNode(
    override val declaration: UnpivotNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val columnsToBecomeRows: Array<DeclaredColumnReferenceExpression>,
    val oldColumns: Array<CompiledField>,
    val valueColumnType: FieldType,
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
     * Reports exactly one dependency, dependsOnTable; because this is a getter with no backing
     * field, a new one-element list is built on each read.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase> get() {
        return listOf<CompiledNodeReference>(dependsOnTable)
    }
}
