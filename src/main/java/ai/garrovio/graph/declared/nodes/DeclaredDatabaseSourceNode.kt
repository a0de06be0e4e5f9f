/*
 * Holds a database source declaration together with its optional filter, its imported field
 * declarations and the database data image it reads from. Every value except externalTable is
 * stored as passed in. externalTable is derived from the data image each time it is read.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.graph.types.getDatabaseDataSource
import ai.garrovio.types.graph.field.CompiledField

/**
 * Declared source node that reads from an external database.
 */
class DeclaredDatabaseSourceNode constructor(
    override val declaration: SourceNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,

    override val filter: DeclaredFilterExpression?,
    override val importedFields: List<FieldDeclaration>,

    val dataImage: DatabaseDataImage
) : DeclaredNode(
    declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo
),
    DeclaredSourceNode {

    /**
     * Not cached: each access calls getDatabaseDataSource on dataImage again.
     */
    val externalTable: DatabaseDataSource
        get() = dataImage.getDatabaseDataSource()

}
