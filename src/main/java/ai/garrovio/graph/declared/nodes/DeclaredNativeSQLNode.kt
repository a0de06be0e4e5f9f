/*
 * Holds the compiled form of a SQLNode: its compiled SQL and the aliases of the tables the query
 * reads. Unlike single-input nodes, it can depend on several tables, and dependsOn exposes all of
 * them.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeAlias
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.graph.declared.CompiledSQL
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.base.SQLNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * Declared node: compiled representation of a [SQLNode].
 */
class DeclaredNativeSQLNode constructor(
    override val declaration: SQLNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    val dependsOnTables: Array<CompiledNodeAlias>,
    val sql: CompiledSQL,
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo,
    ) {

    /**
     * asList wraps the array without copying, so the list keeps the array's order and reflects any
     * later change to it. An empty array gives no dependencies.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = dependsOnTables.asList()
}
