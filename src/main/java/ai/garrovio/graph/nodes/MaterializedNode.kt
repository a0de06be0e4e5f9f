/*
 * Describes a database table that is written from an input node and read back under a source table
 * name, with serialization, compilation and edit-time behaviour. compile registers the node with
 * the commit context and checks each property in its own element scope. It then wraps the results
 * in a DeclaredMaterializedNode. afterChange reacts to edits of connection, catalog, schema or
 * table by clearing the values that depend on them, and it reloads target fields from database
 * metadata. connectorMetaRequest supplies the request for that lookup, and migrate rewrites the
 * connector id when a graph is moved.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.api.run.DatabaseDestinationMeta
import ai.garrovio.graph.api.run.DestinationMeta
import ai.garrovio.graph.builders.modifyMaterializedNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredMaterializedNode
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.MigrateNode
import ai.garrovio.graph.nodes.base.MigrationMaps
import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.graph.nodes.base.NodeWithDestination
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.compilers.ConnectionCompiler.compileCatalogName
import ai.garrovio.graph.nodes.compilers.ConnectionCompiler.compileConnection
import ai.garrovio.graph.nodes.compilers.ConnectionCompiler.compileDestinationTableName
import ai.garrovio.graph.nodes.compilers.ConnectionCompiler.compileSchemaName
import ai.garrovio.graph.nodes.introspection.MaterializedNodeIntrospection
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName value is the type tag written for this class in polymorphic Node serialization,
 * so changing it changes what decoding expects.
 */
@Serializable
@SerialName("MaterializedNode")
data class MaterializedNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    override val connection: Connection = ConnectionIntrospection.defaultValue,
    val catalogName: String = StringTypeIntrospection.defaultValue,
    val schemaName: String = StringTypeIntrospection.defaultValue,
    val destinationTableName: String = StringTypeIntrospection.defaultValue,
    val destinationMaterializationKind: TableType = TableTypeIntrospection.defaultValue,
    val overwriteDestination: Boolean = false,
    val sourceTableName: String = StringTypeIntrospection.defaultValue,
    val sourceMaterializationKind: TableType = TableTypeIntrospection.defaultValue,
    val overwriteSource: Boolean = false,
    val targetFields: List<FieldDeclaration> = emptyList(),
) : FollowUpNode,
    NodeWithConnection,
    NodeWithDestination,
    MigrateNode {

    /**
     * This returns the singleton descriptor, whose element properties key the compile scopes and
     * build the property paths compared in afterChange.
     */
    override val introspectionDescriptor: MaterializedNodeIntrospection
        get() = MaterializedNodeIntrospection

    /**
     * The steps run in hierarchy order: connection, catalog, schema, then table. Each compiler
     * receives the values above it, so a catalog is checked against the chosen connection and a
     * schema against that catalog.
     */
    override fun compile(commitContext: CommitContext): DeclaredMaterializedNode {
        return commitContext.addNode(this) {
            val dependenciesContext = this
            // Compilation cannot go on without a fetcher, so a missing one throws
            // IllegalArgumentException with this message instead of producing a partial node.
            val databaseMetaFetcher = requireNotNull(commitContext.databaseMetaFetcher) {
                "Database meta fetcher not found while compile materialized node"
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.connection) {
                compileConnection(connection, databaseMetaFetcher)
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.catalogName) {
                compileCatalogName(connection, catalogName, databaseMetaFetcher)
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.schemaName) {
                compileSchemaName(connection, catalogName, schemaName, databaseMetaFetcher)
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.destinationTableName) {
                compileDestinationTableName(
                    connection,
                    catalogName,
                    schemaName,
                    destinationTableName,
                    overwriteDestination,
                    destinationMaterializationKind,
                    databaseMetaFetcher
                )
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.overwriteDestination) {
                compileFlag(overwriteDestination)
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.destinationMaterializationKind) {
                compileKind(destinationMaterializationKind)
            }
            // The source table is validated the same way as the destination table
            dependenciesContext.elementScope(MaterializedNodeIntrospection.sourceTableName) {
                // Here overwriteSource and sourceMaterializationKind take the place of the
                // destination flag and kind, while connection, catalog and schema are shared with
                // the destination.
                compileDestinationTableName(
                    connection,
                    catalogName,
                    schemaName,
                    sourceTableName,
                    overwriteSource,
                    sourceMaterializationKind,
                    databaseMetaFetcher
                )
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.overwriteSource) {
                compileFlag(overwriteSource)
            }
            dependenciesContext.elementScope(MaterializedNodeIntrospection.sourceMaterializationKind) {
                compileKind(sourceMaterializationKind)
            }
            // The scope's lambda result is the compiled input reference, which becomes
            // dependsOnTable below. The parent table's fields are emitted within the same
            // inputNode scope after the reference is compiled.
            val compiledSourceNode = dependenciesContext.elementScope(MaterializedNodeIntrospection.inputNode) {
                val compiledSourceNode = compileNodeReference(inputNode)
                emitParentTableFields(inputNode)
                compiledSourceNode
            }
            // Error, warning, hash and field collections are read only after every scope above has
            // run, so they cover all steps. The data source always uses TableType.TABLE, whatever
            // destinationMaterializationKind holds.
            DeclaredMaterializedNode(
                declaration = this@MaterializedNode,
                hasErrors = dependenciesContext.hasErrors(),
                hasWarnings = dependenciesContext.hasWarnings(),
                hashId = dependenciesContext.getHash(),
                providedFields = dependenciesContext.resultFieldsCollection,
                fieldsMetaInfo = dependenciesContext.fieldsMetaInfoCollection,
                dependsOnTable = compiledSourceNode,
                inDataSource = DatabaseDataSource(
                    connection = connection,
                    catalogName = catalogName,
                    schemaName = schemaName,
                    tableName = destinationTableName,
                    type = TableType.TABLE
                ),
                outTableName = sourceTableName
            )
        }
    }

    /**
     * The node changes only when the connection is a database and the bundle carries a metadata
     * compiler. In every other case the node is returned unchanged at the end.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): MaterializedNode {
        val databaseMetaCompiler = afterChangeBundle.databaseMetaCompiler

        if (connection.isDatabase()) {
            if (databaseMetaCompiler != null) {
                val nodePropertyPath = afterChangeBundle.path
                val flowSettings = afterChangeBundle.flowSettings

                // Paths are built from the descriptor identities so they can be matched against
                // the path of the edited property in the bundle.
                val tableNamePropertyPath = propertyPath(introspectionDescriptor.destinationTableName.identity)
                val schemaNamePropertyPath = propertyPath(introspectionDescriptor.schemaName.identity)
                val catalogNamePropertyPath = propertyPath(introspectionDescriptor.catalogName.identity)
                val connectionPropertyPath = propertyPath(introspectionDescriptor.connection.identity)

                // The builder's result is returned as the new node. An edit whose path matches
                // none of the four branches goes through the builder with nothing assigned.
                return transaction.modifyMaterializedNode(this) {
                    when (nodePropertyPath) {
                        tableNamePropertyPath -> {
                            // With no metadata request, the lambda returns early and targetFields
                            // keeps its current value.
                            val connectorMetaRequest = connectorMetaRequest ?: return@modifyMaterializedNode
                            // Columns are loaded for the selected destination table using the
                            // flow's sample setting. A null result becomes an empty list, so
                            // targetFields is never null.
                            targetFields =
                                databaseMetaCompiler.databaseMetaColumns(
                                    connectorMetaRequest,
                                    flowSettings.sample(),
                                    connection
                                ) ?: listOf()
                        }

                        // The resets cascade downward. A schema edit clears the table and fields.
                        // A catalog edit also clears the schema. A connection edit also replaces
                        // the catalog.
                        schemaNamePropertyPath -> {
                            targetFields = listOf()
                            destinationTableName = StringTypeIntrospection.defaultValue
                        }

                        catalogNamePropertyPath -> {
                            targetFields = listOf()
                            destinationTableName = StringTypeIntrospection.defaultValue
                            schemaName = StringTypeIntrospection.defaultValue
                        }

                        connectionPropertyPath -> {
                            targetFields = listOf()
                            destinationTableName = StringTypeIntrospection.defaultValue
                            schemaName = StringTypeIntrospection.defaultValue
                            // In the else branch the value is smart-cast to Connection. For
                            // example, picking a connection with connectorId "c1" sets catalogName
                            // to fetchDefaultDbName("c1"). Any other value type resets the catalog
                            // to the default string.
                            this.catalogName = if (afterChangeBundle.value !is Connection) {
                                StringTypeIntrospection.defaultValue
                            } else {
                                databaseMetaCompiler.fetchDefaultDbName(afterChangeBundle.value.connectorId)
                            }
                        }
                    }
                }
            }
        }

        return this
    }

    /**
     * The request is null for non-database connections. It describes the destination table only,
     * sending the destination kind's enum name, and never the source table.
     */
    override val connectorMetaRequest: ConnectorMetaRequest?
        get() {
            if (!connection.isDatabase()) return null
            return ConnectorMetaRequest(
                connectorId = connection.connectorId,
                catalogName = catalogName,
                schemaName = schemaName,
                targetName = destinationTableName,
                materializationKind = destinationMaterializationKind.name
            )
        }

    /**
     * The destination meta carries only the connection's connector type.
     */
    override fun initiateDestinationMeta(): DestinationMeta = DatabaseDestinationMeta(
        connectorType = connection.type
    )

    /**
     * Only the connector id changes; copy keeps every other field, including the node id. For
     * example, with connectorIdMap {"a" to "b"}, a connection on "a" becomes one on "b". An id
     * missing from the map throws IllegalArgumentException naming the connector and this node's
     * id.
     */
    override suspend fun migrate(migrationMaps: MigrationMaps): Node {
        val connectorId = connection.connectorId
        val mappedConnectorId = migrationMaps.connectorIdMap[connectorId]
            ?: throw IllegalArgumentException("There is no remote id for connector \"$connectorId\" in ${id.id}")
        return copy(
            connection = connection.copy(connectorId = mappedConnectorId)
        )
    }
}
