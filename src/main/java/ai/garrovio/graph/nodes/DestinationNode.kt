/*
 * Declares the graph node that writes its input table either to a local file or to a database
 * table, plus two helpers that turn separator and escape kinds into literal strings. compile
 * validates each property inside its own element scope, then builds one of three declared nodes by
 * connection type: database, file, or empty when the connection is neither. initiate and
 * afterChange change the node through transaction.modifyDestinationNode. fillTargetFields and
 * updateDestinationConnection return deferred actions that the caller runs on a transaction later.
 * migrate swaps in the remote connector id taken from the migration maps.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.EscapeSymbolKind
import ai.garrovio.core.graph.introspection.kind.enums.MaterializationOption
import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.introspection.kind.enums.SeparatorKind
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.TargetNamesError
import ai.garrovio.core.highlighter.TargetTypesError
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.api.run.DatabaseDestinationMeta
import ai.garrovio.graph.api.run.DestinationMeta
import ai.garrovio.graph.api.run.LocalDestinationMeta
import ai.garrovio.graph.builders.modifyDestinationNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredEmptyDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredFileDestinationNode
import ai.garrovio.graph.enums.introspection.ConnectorIdIntrospection
import ai.garrovio.graph.enums.introspection.SaveOptionIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.expressions.graph.context.targetTableResolveContext
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.MetaUpdateWithData
import ai.garrovio.graph.nodes.base.MigrateNode
import ai.garrovio.graph.nodes.base.MigrationMaps
import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.graph.nodes.base.NodeWithDestination
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.compilers.ConnectionCompiler
import ai.garrovio.graph.nodes.introspection.DestinationNodeIntrospection
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.graph.types.DestinationFileType
import ai.garrovio.graph.types.DestinationFileTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Maps a separator kind to its literal string: for example, TAB gives a tab character and
 * SEMICOLON gives ";". Any other kind falls to the else branch and yields
 * StringTypeIntrospection.defaultValue.
 */
fun mapSeparatorKindToValue(separatorKind: SeparatorKind): String {
    return when (separatorKind) {
        SeparatorKind.SPACE -> " "
        SeparatorKind.SEMICOLON -> ";"
        SeparatorKind.TAB -> "\t"
        SeparatorKind.COMMA -> ","
        else -> StringTypeIntrospection.defaultValue
    }
}

/**
 * Maps an escape kind to its literal character as a string, with SLASH giving a single backslash.
 * The when has no else branch, so it must cover every EscapeSymbolKind case, and adding a case
 * stops this from compiling until it gets a branch.
 */
fun mapEscapeSymbolKindToValue(escapeSymbolKind: EscapeSymbolKind): String {
    return when (escapeSymbolKind) {
        EscapeSymbolKind.SLASH -> "\\"
        EscapeSymbolKind.DOUBLE_QUOTE -> "\""
    }
}

@Serializable
@SerialName("DestinationNode")
data class DestinationNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    override val connection: Connection = ConnectionIntrospection.defaultValue,

    val destinationFolder: String = StringTypeIntrospection.defaultValue,
    val destinationFile: DestinationFileType = DestinationFileTypeIntrospection.defaultValue,
    val separator: String = StringTypeIntrospection.defaultValue,
    val escapeSymbol: String =
        mapEscapeSymbolKindToValue(EscapeSymbolKind.default),
    val headersAsFirstRow: Boolean =
        BooleanTypeIntrospection.defaultValue,
    val saveOption: SaveOption = SaveOptionIntrospection.defaultValue,

    val destinationCatalogName: String = StringTypeIntrospection.defaultValue,
    val destinationSchemaName: String = StringTypeIntrospection.defaultValue,
    val destinationTableName: String = StringTypeIntrospection.defaultValue,
    val overwriteDestination: Boolean = BooleanTypeIntrospection.defaultValue,
    val materializationKind: TableType = TableTypeIntrospection.defaultValue,

    val materializationOption: MaterializationOption = MaterializationOption.default,
    val uniqueKey: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    val filter: BooleanExpression = BooleanExpressionIntrospection.defaultValue,
    val targetFields: List<FieldDeclaration> = emptyList(),

    val temporaryFile: Boolean = BooleanTypeIntrospection.defaultValue,

    val addToCatalog: Boolean = BooleanTypeIntrospection.defaultValue,
    val onlyPrimitiveColumns: Boolean = true,
) : FollowUpNode, NodeWithConnection, NodeWithDestination, MigrateNode, MetaUpdateWithData {

    // True when the input reference carries a non-empty node id.
    fun inputNodeNotEmpty(): Boolean = inputNode.nodeId.isNotEmpty()

    override val introspectionDescriptor: DestinationNodeIntrospection
        get() = DestinationNodeIntrospection

    // Builds the declared node inside commitContext.addNode, and the block's last expression is
    // the result. Dataset connections are rejected up front with IllegalArgumentException. A
    // database destination with any table type other than TABLE is not materialized, so it skips
    // target fields, the filter, the unique key and the option checks.
    override fun compile(commitContext: CommitContext): DeclaredDestinationNode {
        require(!connection.isDataset) { "Dataset for destination node isn't supported" }
        val isFileDestination = connection.isLocalFile
        val isDatabaseDestination = connection.isDatabase
        val isMaterialized = isDatabaseDestination &&
                materializationKind == TableType.TABLE

        return commitContext.addNode(this) {
            // The fetcher is required for every destination, including file ones, because the
            // connection below is compiled against it unconditionally. A null fetcher fails
            // compile with IllegalArgumentException.
            val databaseMetaFetcher = requireNotNull(commitContext.databaseMetaFetcher) {
                "Database meta fetcher not found while compile DestinationNode"
            }

            elementScope(introspectionDescriptor.connection) {
                ConnectionCompiler.compileConnection(this, connection, databaseMetaFetcher)
            }

            // Catalog, schema and table names are compiled in this order, each call receiving the
            // names above it. For file destinations these three scopes are entered but nothing in
            // them is compiled.
            elementScope(introspectionDescriptor.destinationCatalogName) {
                if (isDatabaseDestination) {
                    ConnectionCompiler.compileCatalogName(
                        this,
                        connection,
                        destinationCatalogName,
                        databaseMetaFetcher
                    )
                }
            }

            elementScope(introspectionDescriptor.destinationSchemaName) {
                if (isDatabaseDestination) {
                    ConnectionCompiler.compileSchemaName(
                        this,
                        connection,
                        destinationCatalogName,
                        destinationSchemaName,
                        databaseMetaFetcher
                    )
                }
            }

            elementScope(introspectionDescriptor.destinationTableName) {
                if (isDatabaseDestination) {
                    ConnectionCompiler.compileDestinationTableName(
                        this,
                        connection,
                        destinationCatalogName,
                        destinationSchemaName,
                        destinationTableName,
                        overwriteDestination,
                        materializationKind,
                        databaseMetaFetcher
                    )
                }
            }

            // Non-file destinations get an empty string here; only the file branch at the end
            // reads compiledDestinationFile.
            val compiledDestinationFile = elementScope(introspectionDescriptor.destinationFile) {
                if (isFileDestination) {
                    compileDescriptor(destinationFile)
                } else ""
            }

            // This must be computed before the input scope, because emitParentTableFields takes
            // it. For non-file destinations the boolean introspection default is passed there
            // instead of the declared flag.
            val compiledOnlyPrimitiveColumns =
                elementScope(introspectionDescriptor.onlyPrimitiveColumns) {
                    if (isFileDestination) compileFlag(onlyPrimitiveColumns)
                    else BooleanTypeIntrospection.defaultValue
                }

            // The scope yields the compiled input table reference and the input's fields as a
            // pair. The overwrite flag, or the folder and header flag, are compiled inside this
            // scope too, but only the pair leaves it. dependencyFields later serves as the
            // filter's fallback resolve target and as the reference for the target-field
            // comparison.
            val (overwriteDependentId, dependencyFields) = elementScope(introspectionDescriptor.inputNode) {
                val dependsOnTable = compileNodeReference(inputNode)
                val inputFields = emitParentTableFields(
                    inputNode,
                    onlyPrimitiveColumns = compiledOnlyPrimitiveColumns
                )
                if (isDatabaseDestination) {
                    compileFlag(overwriteDestination)
                } else if (isFileDestination) {
                    compileString(destinationFolder)
                    compileFlag(headersAsFirstRow)
                }
                dependsOnTable to inputFields
            }

            elementScope(introspectionDescriptor.saveOption) {
                if (isFileDestination) compileKind(saveOption)
            }

            elementScope(introspectionDescriptor.materializationKind) {
                if (isDatabaseDestination) compileKind(materializationKind)
            }

            // compileSymbol checks the separator under the label "Separator". Other connections
            // get the char '.', and only the file node at the end consumes this value.
            val compiledSeparator = elementScope(introspectionDescriptor.separator) {
                if (isFileDestination) compileSymbol(separator, "Separator")
                else '.'
            }

            val compiledEscapeSymbol = elementScope(introspectionDescriptor.escapeSymbol) {
                if (isFileDestination) compileSymbol(escapeSymbol, "Escape symbol")
                else '.'
            }

            // Target fields are compiled only for materialized tables, each under an index scope
            // for its position. Otherwise the list stays empty, which makes the filter below
            // resolve against dependencyFields.
            val compiledTargetFields =
                elementScope(introspectionDescriptor.targetFields) {
                    if (isMaterialized) targetFields.mapIndexed { index, field ->
                        indexScope(index) { compileFieldDeclaration(field) }
                    } else emptyList()
                }

            // Filter resolves against the target fields, or the input fields when no target fields are set
            val compiledFilter = elementScope(
                introspectionDescriptor.filter,
                currentResolveContext.nodeReferenceResolveContext(
                    inputNode.nodeId
                ).targetTableResolveContext(
                    compiledTargetFields.ifEmpty {
                        dependencyFields
                    }, id
                ).exprResolveContext(PrimitiveType.Boolean, nullable = false)
            ) {
                // The filter is compiled only for a materialized table with INCREMENTAL_UPDATE.
                // Every other case stores DeclaredFilterExpression.empty, although the resolve
                // context above is still built.
                if (isMaterialized &&
                    materializationOption == MaterializationOption.INCREMENTAL_UPDATE
                ) {
                    compileFilterExpression(filter, true)
                } else DeclaredFilterExpression.empty
            }

            // The unique key resolves against the input node's columns, not the target fields, and
            // is compiled for every materialized table whatever the option.
            val compiledUniqueKey = elementScope(
                introspectionDescriptor.uniqueKey,
                currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
            ) {
                if (isMaterialized) compileColumnExpression(
                    uniqueKey,
                    true
                ) else DeclaredColumnReferenceExpression.empty
            }

            elementScope(introspectionDescriptor.materializationOption) {
                if (isMaterialized) {
                    compileKind(materializationOption)
                    // The check runs only when target fields are set and the option is not CREATE.
                    // The lists compare position by position, so target [id, name] against input
                    // [id, title] raises TargetNamesError. Types are compared only once every name
                    // matches, so the scope never gets both highlighters.
                    if (compiledTargetFields.isNotEmpty() &&
                        materializationOption != MaterializationOption.CREATE
                    ) {
                        if (compiledTargetFields.map { it.name } != dependencyFields.map { it.name }) {
                            addHighlighterToScope(TargetNamesError)
                        } else if (compiledTargetFields
                                .map { it.type } !=
                            dependencyFields.map { it.type }
                        ) {
                            addHighlighterToScope(TargetTypesError)
                        }
                    }
                }
            }

            elementScope(introspectionDescriptor.temporaryFile) {
                if (isFileDestination) compileFlag(temporaryFile)
            }

            // Only the file node receives the add-to-catalog flag; other connections get the
            // boolean default.
            val compiledAddToCatalog = elementScope(introspectionDescriptor.addToCatalog) {
                if (isFileDestination) compileFlag(addToCatalog)
                else BooleanTypeIntrospection.defaultValue
            }

            // Database is checked first, then local file. A connection that is neither yields an
            // empty destination that carries only the common fields and the input table reference.
            if (isDatabaseDestination) {
                DeclaredDatabaseDestinationNode(
                    declaration = this@DestinationNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = getHash(),
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = overwriteDependentId,
                    overwriteDestination = overwriteDestination,
                    dataSource = DatabaseDataSource(
                        connection = connection,
                        catalogName = destinationCatalogName,
                        schemaName = destinationSchemaName,
                        tableName = destinationTableName,
                        type = materializationKind
                    ),
                    materializationOption = materializationOption,
                    targetFields = compiledTargetFields,
                    filter = compiledFilter,
                    uniqueKey = compiledUniqueKey
                )
            } else if (isFileDestination) {
                // The file node takes the compiled file, separator, escape, add-to-catalog and
                // primitive-column values. Folder, header flag, save option, temporary flag and
                // overwrite flag are passed straight from the declaration.
                DeclaredFileDestinationNode(
                    declaration = this@DestinationNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = getHash(),
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = overwriteDependentId,
                    overwriteDestination = overwriteDestination,
                    destinationFolder = destinationFolder,
                    destinationFile = compiledDestinationFile,
                    separator = compiledSeparator,
                    escapeSymbol = compiledEscapeSymbol,
                    headersAsFirstRow = headersAsFirstRow,
                    saveOption = saveOption,
                    temporaryFile = temporaryFile,
                    addToCatalog = compiledAddToCatalog,
                    onlyPrimitiveColumns = compiledOnlyPrimitiveColumns
                )
            } else {
                DeclaredEmptyDestinationNode(
                    declaration = this@DestinationNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = getHash(),
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = overwriteDependentId
                )
            }
        }
    }

    // Only database connections request connector metadata. The request names the connector,
    // catalog, schema and table, and passes the table type as its constant name, for example
    // "TABLE".
    override val connectorMetaRequest: ConnectorMetaRequest? get() {
        if (!connection.isDatabase) return null
        return ConnectorMetaRequest(connection.connectorId, destinationCatalogName, destinationSchemaName, destinationTableName, materializationKind.name)
    }

    // File connections start with the empty local meta; every other connection gets database meta
    // built from its connection type.
    override fun initiateDestinationMeta(): DestinationMeta =
        if (connection.isFile) LocalDestinationMeta.empty
        else DatabaseDestinationMeta(connection.type)

    // Sets new-node defaults through modifyDestinationNode: headers on, plus the default separator
    // and escape symbol. The folder must come from initialCreatedOptions, and if it is null,
    // requireNotNull throws IllegalArgumentException with the message below.
    override fun initiate(
        transaction: GraphTransaction, compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions, elementFactory: ElementFactory
    ): DestinationNode = transaction.modifyDestinationNode(this) {
        headersAsFirstRow = true
        separator = mapSeparatorKindToValue(SeparatorKind.default)
        escapeSymbol = mapEscapeSymbolKindToValue(EscapeSymbolKind.default)

        destinationFolder = requireNotNull(initialCreatedOptions.destinationFolder) {
            "Initial created options doesn't provide destinationFolder"
        }
    }

    // Reacts to a property edit only for database connections, and only when the bundle carries a
    // database meta compiler. In every other case the node is returned unchanged.
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): DestinationNode {
        val compiler = afterChangeBundle.databaseMetaCompiler
        val propertyValue = afterChangeBundle.value
        if (connection.isDatabase && compiler != null) {
            return transaction.modifyDestinationNode(this) {
                // Each path is built from a property's identity, so the when below matches the
                // edited property by path equality. An edit to any other property still enters
                // modifyDestinationNode but changes nothing.
                val tableNamePath = propertyPath(introspectionDescriptor.destinationTableName.identity)
                val schemaNamePath = propertyPath(introspectionDescriptor.destinationSchemaName.identity)
                val catalogNamePath = propertyPath(introspectionDescriptor.destinationCatalogName.identity)
                val connectionPath = propertyPath(introspectionDescriptor.connection.identity)

                // The connector id is read from the bundle value only when that value is a
                // Connection. Otherwise it falls back to the introspection default, and only the
                // connection branch uses it.
                val connectorId =
                    (propertyValue as? Connection)?.connectorId ?: ConnectorIdIntrospection.defaultValue

                val hasConnectorId = connectorId.isNotEmpty()

                // Changing a property resets everything that depends on it
                when (afterChangeBundle.path) {
                    // The resets follow the catalog, schema and table chain. A table edit clears
                    // only the target fields, a schema edit also clears the table name, and a
                    // catalog edit also clears the schema, so no name from the previous parent is
                    // kept.
                    tableNamePath -> {
                        targetFields = emptyList()
                    }

                    schemaNamePath -> {
                        this.targetFields = emptyList()
                        destinationTableName =
                            StringTypeIntrospection.defaultValue
                    }

                    catalogNamePath -> {
                        targetFields = emptyList()
                        destinationTableName =
                            StringTypeIntrospection.defaultValue
                        destinationSchemaName =
                            StringTypeIntrospection.defaultValue
                    }

                    connectionPath -> {
                        targetFields = emptyList()
                        destinationTableName =
                            StringTypeIntrospection.defaultValue
                        // After a connection change, the schema and catalog names are prefilled
                        // from the compiler for the new connector. With an empty connector id they
                        // are reset to the string default instead.
                        destinationSchemaName =
                            if (hasConnectorId) compiler.fetchDefaultSchemaName(connectorId)
                            else StringTypeIntrospection.defaultValue
                        destinationCatalogName =
                            if (hasConnectorId) compiler.fetchDefaultDbName(connectorId)
                            else StringTypeIntrospection.defaultValue
                    }
                }
            }
        }
        return this
    }

    // Looks up the remote id for the current connector in migrationMaps.connectorIdMap. A missing
    // entry throws IllegalArgumentException naming the connector and the node id. Only the
    // connector id differs in the returned copy.
    override suspend fun migrate(migrationMaps: MigrationMaps): Node? {
        val connectorId = connection.connectorId
        val newConnectorId = requireNotNull(migrationMaps.connectorIdMap[connectorId]) {
            "There is no remote id for connector \"$connectorId\" in ${id.id}"
        }

        return copy(connection = connection.copy(connectorId = newConnectorId))
    }

    // Returns an action only when columns is non-null and differs from the current target fields;
    // otherwise it returns null and no transaction work follows. When run, the action sets
    // targetFields to columns and applies the node unless nodeIsDraft is true.
    fun fillTargetFields(
        nodeIsDraft: Boolean,
        columns: List<FieldDeclaration>?
    ): ((GraphTransaction) -> Unit)? {
        return if (columns != null && columns != targetFields) {
            { transaction ->
                transaction.modifyDestinationNode(this) { targetFields = columns }
                if (!nodeIsDraft) transaction.applyNode(id)
            }
        } else null
    }

    // Unlike fillTargetFields, this always returns an action, and that action always applies the
    // node after setting the connection and output folder.
    fun updateDestinationConnection(
        c: Connection,
        outputPath: String
    ): (GraphTransaction) -> Unit = { transaction ->
        transaction.modifyDestinationNode(this) {
            connection = c
            destinationFolder = outputPath
        }
        transaction.applyNode(id)
    }
}
