/*
 * Keeps the compiled parts of a window expression over one upstream table: the column it
 * processes, the new field it yields, and its sort and partition columns.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.CompiledSortBy
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * Only DeclaredFollowUpNode is implemented, so dependsOnTable is the single upstream reference;
 * sortBy and partitionBy are arrays that may be empty, since nothing here checks their length.
 */
class DeclaredWindowExpressionNode(
    override val declaration: WindowExpressionNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val columnToProcess: DeclaredColumnReferenceExpression,
    val newField: CompiledNewField,
    val sortBy: Array<CompiledSortBy>,
    val partitionBy: Array<DeclaredColumnReferenceExpression>
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo
), DeclaredFollowUpNode
