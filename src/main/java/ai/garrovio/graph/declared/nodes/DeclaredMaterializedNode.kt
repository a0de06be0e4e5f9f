/*
 * Holds a compiled node that reads one upstream table and writes into a database table. The output
 * location is derived once, at construction, from the input data source. dependsOn exposes only
 * the single upstream reference.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.graph.field.CompiledField

/**
 * Declared node that writes into [outDataSource]: the input data source with its
 * table name replaced by the given output table name.
 */
open class DeclaredMaterializedNode constructor(
    declaration: Node,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val inDataSource: DatabaseDataSource,
    outTableName: String,
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo,
    ), DeclaredDestinationNode, DeclaredFollowUpNode {

    /**
     * Built once by copying inDataSource with only tableName replaced. For example, a source on
     * table A with outTableName B yields the same settings pointing at B.
     */
    val outDataSource = inDataSource.copy(tableName = outTableName)

    /**
     * A getter, so a new one-element list is built on each access, and the node depends on nothing
     * but dependsOnTable.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf(dependsOnTable)
}
