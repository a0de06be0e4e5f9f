package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.MaterializationOption
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.graph.field.CompiledField

/**
 * A declared destination node representing an export of data to an external database table.
 */
class DeclaredDatabaseDestinationNode constructor(
    declaration: DestinationNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,

    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,

    /**
     * A reference to the upstream node providing the records.
     */
    override val dependsOnTable: CompiledNodeReference,

    /**
     * Whether to overwrite the destination table.
     */
    val overwriteDestination: Boolean,

    /**
     * The database data source to write to.
     */
    val dataSource: DatabaseDataSource,

    /**
     * How the records are materialized in the destination table.
     */
    val materializationOption: MaterializationOption,

    /**
     * Target schema for the destination table.
     */
    val targetFields: List<CompiledField>,

    /**
     * Filter to apply to the records.
     */
    val filter: DeclaredFilterExpression,

    /**
     * Column used as the unique key.
     */
    val uniqueKey: DeclaredColumnReferenceExpression
) : DeclaredNode(
    declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo
),
    DeclaredDestinationNode,
    DeclaredFollowUpNode
