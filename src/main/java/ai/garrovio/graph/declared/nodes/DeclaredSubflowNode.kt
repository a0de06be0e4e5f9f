/*
 * Carries the compiled state of a subflow node: it passes every materialized-node property to its
 * base class and adds the referenced flow id and that flow's compiled graph, which may be absent.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.FlowId

/**
 * subflowCompiledGraph is a nullable var, so it can be set or replaced after construction, and
 * every reader has to handle null.
 */
class DeclaredSubflowNode(
    override val declaration: SubflowNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    dependsOnTable: CompiledNodeReference,
    dataSource: DatabaseDataSource,
    sourceTableName: String,
    val subflowId: FlowId,
    var subflowCompiledGraph: CompiledGraph?,
) : DeclaredMaterializedNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo,
    dependsOnTable,
    dataSource,
    sourceTableName
)
