/*
 * Models a graph source node that imports rows from an empty, file, drive or database data image,
 * and turns it into a declared node for a commit. The data image drives almost everything: it
 * supplies the connection, chooses the introspection descriptor and picks which declared node type
 * compile returns. Edits go through GraphTransaction.modifySourceNode, which hands back a new
 * node. initiate sets the first data image. afterChange resets the database catalog, schema, table
 * and selected fields in cascade when one of them changes. fillLocalFileDataSource merges a file
 * schema into the selected fields, and migrate remaps drive item and connector ids.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.dataimage.CsvFileFormat
import ai.garrovio.core.graph.dataimage.DataImage
import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.dataimage.DatabaseDataImageIntrospection
import ai.garrovio.core.graph.dataimage.DriveDataImage
import ai.garrovio.core.graph.dataimage.EmptyDataImage
import ai.garrovio.core.graph.dataimage.EmptyFileFormat
import ai.garrovio.core.graph.dataimage.FileDataImage
import ai.garrovio.core.graph.dataimage.LocalFileLinkInfo
import ai.garrovio.core.graph.dataimage.SyncFileLinkInfo
import ai.garrovio.core.graph.dataimage.UnknownFileFormat
import ai.garrovio.core.graph.dataimage.XlsFileFormat
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.highlighter.AllSelectedFieldsAreDeleted
import ai.garrovio.core.highlighter.NoSelectedFields
import ai.garrovio.expressions.database.DatabaseMetaCompiler
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifySourceNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.DeclaredNodeBuilder
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredEmptySourceNode
import ai.garrovio.graph.declared.nodes.DeclaredFileSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredSourceNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.MigrateNode
import ai.garrovio.graph.nodes.base.MigrationMaps
import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.graph.nodes.base.NodeWithFilter
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.builders.SourceNodeBuilder
import ai.garrovio.graph.nodes.compilers.SourceNodeDataImageCompiler
import ai.garrovio.graph.nodes.introspection.SourceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeEmptyIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithDatabaseIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithDriveItemIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalCsvFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalEmptyFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalUnknownFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalXlsFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncCsvFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncEmptyFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncUnknownFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncXlsFileIntrospection
import ai.garrovio.graph.types.filter.Filter
import ai.garrovio.graph.types.filter.FilterAdditionalElement
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.ConnectionSource
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.DataImageId
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Immutable, serializable source node; every change goes through a transaction builder that
 * produces a new copy, so the derived properties below are recomputed each time.
 */
@Serializable
@SerialName("SourceNode")
data class SourceNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    val dataImage: DataImage = EmptyDataImage.empty,
    val selectedFields: List<SelectedField> = emptyList(),
    val filter: Filter = FilterIntrospection.defaultValue,
    val appliedFilter: Filter = FilterIntrospection.defaultValue,
    val addToCatalog: Boolean = BooleanTypeIntrospection.defaultValue,
) : NodeWithConnection, NodeWithFilter, MigrateNode {
    /**
     * Set once from the data image when the instance is built; because copy and the builder
     * construct a new instance, it always follows the current data image, including after migrate.
     */
    override val connection: Connection = dataImage.connection

    /**
     * Blank default unless the data image is a database image, so file, drive and empty sources
     * expose an empty catalog name.
     */
    val catalogName = (dataImage as? DatabaseDataImage)?.catalogName ?: StringTypeIntrospection.defaultValue

    /**
     * Same fallback rule as catalogName, applied to the schema name.
     */
    val schemaName = (dataImage as? DatabaseDataImage)?.schemaName ?: StringTypeIntrospection.defaultValue

    /**
     * Chooses the descriptor by data image kind, then for files by link kind and file format; for
     * example, a FileDataImage with a SyncFileLinkInfo link and CsvFileFormat content yields
     * sourceNodeWithSyncCsvFileIntrospection.
     */
    override val introspectionDescriptor: SourceNodeIntrospection
        get() {
            // The when is used as an expression with no else branch, so every data image, link and
            // format kind must be matched here for the code to compile.
            return when (val currentDataImage = dataImage) {
                is EmptyDataImage -> sourceNodeEmptyIntrospection

                is FileDataImage -> when (currentDataImage.fileLink) {
                    is LocalFileLinkInfo -> when (currentDataImage.fileContent.fileFormat) {
                        is EmptyFileFormat -> sourceNodeWithLocalEmptyFileIntrospection
                        is UnknownFileFormat -> sourceNodeWithLocalUnknownFileIntrospection
                        is XlsFileFormat -> sourceNodeWithLocalXlsFileIntrospection
                        is CsvFileFormat -> sourceNodeWithLocalCsvFileIntrospection
                    }

                    is SyncFileLinkInfo -> when (currentDataImage.fileContent.fileFormat) {
                        is EmptyFileFormat -> sourceNodeWithSyncEmptyFileIntrospection
                        is UnknownFileFormat -> sourceNodeWithSyncUnknownFileIntrospection
                        is XlsFileFormat -> sourceNodeWithSyncXlsFileIntrospection
                        is CsvFileFormat -> sourceNodeWithSyncCsvFileIntrospection
                    }
                }

                is DatabaseDataImage -> sourceNodeWithDatabaseIntrospection

                is DriveDataImage -> sourceNodeWithDriveItemIntrospection
            }
        }

    /**
     * Only database sources can describe a connector metadata request; other kinds return null.
     */
    override val connectorMetaRequest: ConnectorMetaRequest?
        get() {
            // A safe cast plus an early return keeps the null result for non-database images
            // without throwing.
            val database = (dataImage as? DatabaseDataImage) ?: return null
            return database.connectorMetaRequest
        }

    override val isEmpty: Boolean get() = dataImage is EmptyDataImage

    override val isLocalFile: Boolean get() = dataImage is FileDataImage

    override val isDataset: Boolean get() = dataImage is DriveDataImage

    override val isDatabase: Boolean get() = dataImage is DatabaseDataImage

    /**
     * Delegates to the data image; fillLocalFileDataSource uses the same check to decide whether a
     * new file image must be applied.
     */
    fun isFilled(): Boolean = dataImage.isFilled()

    /**
     * A source node reads only from its data image, so it has no upstream graph nodes.
     */
    override fun dependsOn(): Set<NodeId> {
        return emptySet()
    }

    /**
     * Registers this node with the commit context and compiles each part inside its own descriptor
     * scope, in this order: selected fields, filter, applied filter, data image and the catalog
     * flag. compileSourceNode then reads the collected errors, warnings, hash and fields from the
     * builder.
     */
    override fun compile(commitContext: CommitContext): DeclaredSourceNode {
        val sourceNode = this
        return commitContext.addNode(sourceNode) {
            // Node-level resolve context, shared by the selected field, filter and applied filter
            // scopes; the data image scope uses the builder's current context instead.
            val resolveContext = currentResolveContext.nodeReferenceResolveContext(sourceNode)

            val nodeSelectedFields = sourceNode.selectedFields
            elementScope(sourceNode.introspectionDescriptor.selectedFields, resolveContext) {
                // An empty list raises NoSelectedFields. A non-empty list whose fields are all
                // deleted raises AllSelectedFieldsAreDeleted. The else-if keeps the empty case
                // from also reporting all-deleted, because all() is true on an empty list.
                if (nodeSelectedFields.isEmpty()) {
                    addHighlighterToScope(NoSelectedFields("selectedFields"))
                } else if (nodeSelectedFields.all { it.isDeleted }) {
                    addHighlighterToScope(AllSelectedFieldsAreDeleted("selectedFields"))
                }
                // Each field gets an index scope so diagnostics point at its position; deleted
                // fields are still compiled for diagnostics but emit no synthetic field.
                nodeSelectedFields.forEachIndexed { index, selectedField ->
                    indexScope(index) {
                        val compiledSelectedField = compileSelectedField(this, selectedField)
                        if (!selectedField.isDeleted) {
                            // Only kept fields become output columns, tagged with this node's id
                            // and marked Unaltered because a source passes them through unchanged.
                            emitSyntheticField(
                                compiledSelectedField,
                                sourceNode.id,
                                FieldModificationStatus.Unaltered
                            )
                        }
                    }
                }
            }

            // The editable filter is compiled only for its diagnostics; its result is discarded
            // and does not reach the declared node.
            elementScope(sourceNode.introspectionDescriptor.filter, resolveContext) {
                compileDescriptor(sourceNode.filter, true)
            }

            // The applied filter is what the declared node actually uses. It is compiled without
            // highlighters, so its errors are not reported a second time next to the editable
            // filter's.
            val appliedFilterExpressionCompiled =
                noHighlightersElementScope(sourceNode.introspectionDescriptor.appliedFilter, resolveContext) {
                    compileDescriptor(sourceNode.appliedFilter, true)
                }

            val notDeletedSelectedFields = nodeSelectedFields.filterNot { it.isDeleted }
            // Logs only when fields exist but all are flagged deleted; a truly empty list already
            // has its own highlighter and logs nothing.
            if (notDeletedSelectedFields.isEmpty() && nodeSelectedFields.isNotEmpty()) {
                logger.warn { "Selected fields of SourceNode(${sourceNode.id}) are all deleted" }
            }

            // Declared nodes import only the declarations of kept fields; for example, fields a, b
            // (deleted) and c give [a, c].
            val selectedFields = notDeletedSelectedFields.map { it.field }

            elementScope(sourceNode.introspectionDescriptor.dataImage) {

                // requireNotNull throws IllegalArgumentException when the commit context has no
                // database meta fetcher, and this happens for every data image kind, not only
                // database ones.
                SourceNodeDataImageCompiler.compileDataImage(
                    sourceNode.dataImage,
                    this,
                    currentResolveContext,
                    requireNotNull(commitContext.databaseMetaFetcher) { "Database meta fetcher not found while compile SourceNode" }
                )
            }

            // The compiled flag value is passed on, but compileSourceNode uses it only for file
            // sources.
            val addToCatalog = elementScope(sourceNode.introspectionDescriptor.addToCatalog) {
                compileFlag(sourceNode.addToCatalog)
            }

            compileSourceNode(this, sourceNode, appliedFilterExpressionCompiled, selectedFields, addToCatalog)
        }
    }

    /**
     * Maps the data image kind to a declared node type, passing along the diagnostics state, hash
     * and collected fields the builder gathered during compile.
     */
    private fun compileSourceNode(
        builder: DeclaredNodeBuilder<SourceNode>,
        sourceNode: SourceNode,
        appliedFilterExpressionCompiled: DeclaredFilterExpression,
        selectedFields: List<FieldDeclaration>,
        addToCatalog: Boolean,
    ): DeclaredSourceNode = when (val dataImage = sourceNode.dataImage) {
        is DatabaseDataImage -> {
            // Database nodes carry the data image itself and receive no catalog flag.
            DeclaredDatabaseSourceNode(
                declaration = sourceNode,
                hasErrors = builder.hasErrors(),
                hasWarnings = builder.hasWarnings(),
                builder.hash,
                providedFields = builder.resultFieldsCollection,
                fieldsMetaInfo = builder.fieldsMetaInfoCollection,
                filter = appliedFilterExpressionCompiled,
                importedFields = selectedFields,
                dataImage
            )
        }

        is FileDataImage -> {
            // Local or synced file sources carry the file image with no drive item id and honor
            // addToCatalog.
            DeclaredFileSourceNode(
                declaration = sourceNode,
                hasErrors = builder.hasErrors(),
                hasWarnings = builder.hasWarnings(),
                builder.hash,
                providedFields = builder.resultFieldsCollection,
                fieldsMetaInfo = builder.fieldsMetaInfoCollection,
                filter = appliedFilterExpressionCompiled,
                importedFields = selectedFields,
                dataImage = dataImage,
                driveItemId = null,
                addToCatalog = addToCatalog
            )
        }

        is DriveDataImage -> {
            // A drive image wraps its real content; the declared node receives the inner file
            // image plus the drive item id.
            val mainDataImage = dataImage.mainDataImage
            // Any other inner image kind aborts compile with UnsupportedOperationException.
            if (mainDataImage !is FileDataImage) {
                throw UnsupportedOperationException("Only FileDataImage is supported for drive image")
            }
            // addToCatalog is forced to false for drive sources, whatever the node's flag says.
            DeclaredFileSourceNode(
                declaration = sourceNode,
                hasErrors = builder.hasErrors(),
                hasWarnings = builder.hasWarnings(),
                builder.hash,
                providedFields = builder.resultFieldsCollection,
                fieldsMetaInfo = builder.fieldsMetaInfoCollection,
                filter = appliedFilterExpressionCompiled,
                importedFields = selectedFields,
                dataImage = mainDataImage,
                driveItemId = dataImage.driveItemId,
                addToCatalog = false
            )
        }

        is EmptyDataImage -> {
            // An empty source has no data image to pass, so only fields, diagnostics and the
            // filter are set.
            DeclaredEmptySourceNode(
                declaration = sourceNode,
                hasErrors = builder.hasErrors(),
                hasWarnings = builder.hasWarnings(),
                builder.hash,
                providedFields = builder.resultFieldsCollection,
                fieldsMetaInfo = builder.fieldsMetaInfoCollection,
                filter = appliedFilterExpressionCompiled,
                importedFields = selectedFields
            )
        }
    }

    /**
     * Chooses the first data image for a newly created node from the requested source connection.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): SourceNode {
        val databaseMetaCompiler = initialCreatedOptions.databaseMetaCompiler
        return transaction.modifySourceNode(this) {
            // The returns inside this when leave the builder lambda before the assignment runs, so
            // the node keeps whatever data image it already had.
            this.dataImage = when (val initialConnection = initialCreatedOptions.sourceConnection) {
                // With no requested connection, the node starts as an empty file source.
                null -> FileDataImage.empty
                else -> when (ConnectorId(initialConnection.connectionId)) {
                    ConnectorId.localFileConnectorId -> FileDataImage.empty
                    ConnectorId.tabulaDriveConnectorId -> DriveDataImage.empty
                    else -> {
                        // Reads the flow connection that resolves at this node's path in the
                        // compiled graph.
                        val initialFlowConnection =
                            compiledGraph.getResolveContext(this@SourceNode.id.path)?.flowConnection
                        if (initialFlowConnection != null) {
                            // When that connection was defined by a source node and names a
                            // different connector than the one requested, the data image is left
                            // unchanged.
                            if (initialFlowConnection.definedBy == ConnectionSource.SourceNode &&
                                initialFlowConnection.connection.connectorId != ConnectorId(initialConnection.connectionId)
                            ) {
                                return@modifySourceNode
                            }
                        }
                        // With no meta compiler, or no metadata for the connector, the data image
                        // is also left unchanged.
                        databaseMetaCompiler ?: return@modifySourceNode
                        val connectionMeta = databaseMetaCompiler.connectorMetaById(ConnectorId(initialConnection.connectionId))
                            ?: return@modifySourceNode
                        val connection = Connection(
                            connectorId = connectionMeta.connectorId,
                            connectionType = connectionMeta.type
                        )
                        // Catalog and schema fall back in order: the requested value, then the
                        // connector's database or schema name, then blank. For example, a request
                        // with no catalog on a connector whose dbName is set takes that dbName.
                        // Table name starts empty with type TABLE.
                        DatabaseDataImage(
                            id = DataImageId.emptyDataImageId,
                            connection = connection,
                            catalogName = initialConnection.catalogName
                                ?: connectionMeta.dbName
                                ?: StringTypeIntrospection.defaultValue,
                            schemaName = initialConnection.schemaName
                                ?: connectionMeta.schemaName
                                ?: StringTypeIntrospection.defaultValue,
                            tableName = "",
                            tableType = TableType.TABLE
                        )
                    }
                }
            }
        }
    }

    /**
     * Reacts to one property edit at path. The checks run in order: skipped paths, then formula
     * column references, then added filter elements, then database data image fields; only the
     * first match applies.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): SourceNode {
        val path = afterChangeBundle.path
        val value = afterChangeBundle.value
        val flowSettings = afterChangeBundle.flowSettings
        val databaseMetaCompiler = afterChangeBundle.databaseMetaCompiler
        // Paths flagged for skipping return the node unchanged before any value inspection.
        if (skipPathPropertyProcessing(path)) {
            return this
        }
        // A column reference dropped into an expression starts a formula condition at the parent
        // path of the edited property.
        if (value is ColumnReferenceExpression) {
            return initializeFormulaCondition(
                transaction,
                columnExpression = value,
                elementPath = path.parentPath,
                compiledGraph
            )
        }

        if (value is FilterAdditionalElement) {
            // The new element's path is the edited path extended with the descriptor identity of
            // the added element; the formula is seeded from this node's current filter formula.
            val filterElementPath = path.appendProperty(
                value.introspectionDescriptor.newElement.identity
            )
            return initializeAdditionalFormulaElement(
                transaction,
                formula = filter.formula,
                elementPath = filterElementPath,
                compiledGraph
            )
        }
        // Database follow-up runs only when this node's connection is a database one and a meta
        // compiler was supplied; otherwise the node is returned as is.
        if (connection.isDatabase() && databaseMetaCompiler != null) {
            return transaction.modifySourceNode(this) {
                (this.dataImage as? DatabaseDataImage)?.let { curr ->
                    setupDatabaseDataImage(
                        this,
                        value,
                        curr,
                        path,
                        databaseMetaCompiler,
                        flowSettings
                    )
                }
            }
        }
        return this
    }

    /**
     * Cascading reset for database sources: changing a level clears everything below it, and
     * choosing a table loads its columns. Paths that match no branch leave the builder unchanged.
     */
    private fun setupDatabaseDataImage(
        builder: SourceNodeBuilder,
        value: Any?,
        currentDataImage: DatabaseDataImage,
        path: PathIdentity,
        databaseMetaCompiler: DatabaseMetaCompiler,
        flowSettings: FlowSettings
    ) {
        val databaseDataImagePath = propertyPath(introspectionDescriptor.dataImage.identity)
        // A new Connection value supplies the connector id; any other value falls back to the
        // current image's connector.
        val connectorId = (value as? Connection)?.connectorId ?: currentDataImage.connection.connectorId
        when (path) {
            // A new connection resets catalog and schema to the connector's defaults, clears the
            // table and its type, and empties the selected fields.
            databaseDataImagePath.appendProperty(DatabaseDataImageIntrospection.connection.identity) -> {
                val defaultCatalogName = databaseMetaCompiler.fetchDefaultDbName(connectorId)
                val defaultSchemaName = databaseMetaCompiler.fetchDefaultSchemaName(connectorId)
                builder.dataImage = currentDataImage.copy(
                    catalogName = defaultCatalogName,
                    schemaName = defaultSchemaName,
                    tableName = StringTypeIntrospection.defaultValue,
                    tableType = TableType.default
                )
                builder.selectedFields = emptyList()
            }

            // After a catalog change, the default schema is kept only when the image's catalog
            // equals the connector default; any other catalog leaves the schema blank. The table
            // and fields are cleared in both cases.
            databaseDataImagePath.appendProperty(DatabaseDataImageIntrospection.catalogName.identity) -> {
                val defaultCatalogName = databaseMetaCompiler.fetchDefaultDbName(connectorId)
                val schemaName = if (currentDataImage.catalogName == defaultCatalogName) {
                    databaseMetaCompiler.fetchDefaultSchemaName(connectorId)
                } else {
                    StringTypeIntrospection.defaultValue
                }
                builder.dataImage = currentDataImage.copy(
                    schemaName = schemaName,
                    tableName = StringTypeIntrospection.defaultValue,
                    tableType = TableType.default
                )
                builder.selectedFields = emptyList()
            }

            // A schema change clears the table, its type and the selected fields, but keeps the
            // catalog.
            databaseDataImagePath.appendProperty(DatabaseDataImageIntrospection.schemaName.identity) -> {
                builder.dataImage = currentDataImage.copy(
                    tableName = StringTypeIntrospection.defaultValue,
                    tableType = TableType.default
                )
                builder.selectedFields = emptyList()
            }

            // Only the type is replaced; the unchecked cast throws ClassCastException if the value
            // is not a TableType.
            databaseDataImagePath.appendProperty(DatabaseDataImageIntrospection.tableType.identity) -> {
                builder.dataImage = currentDataImage.copy(
                    tableType = value as TableType
                )
            }

            // Choosing a table loads its columns with the flow's sample settings and replaces all
            // selected fields; a null column result yields an empty list. requireNotNull throws
            // when this node cannot build a meta request.
            databaseDataImagePath.appendProperty(DatabaseDataImageIntrospection.tableName.identity) -> {
                val metaRequest = requireNotNull(connectorMetaRequest) {
                    "Connector meta request can't be created for connection: $connection"
                }
                val columns = databaseMetaCompiler.databaseMetaColumns(
                    metaRequest, flowSettings.sample(), connection
                )
                builder.selectedFields = columns?.map { SelectedField(it) } ?: emptyList()
            }
        }
    }

    /**
     * Merges incoming field declarations into the selected fields. It returns the resulting node
     * and a flag that is true when anything changed.
     */
    private fun fillImportedFields(
        fields: List<FieldDeclaration>,
        transaction: GraphTransaction,
    ): Pair<SourceNode, Boolean> {
        // The name sets are compared only when the counts match; a count difference always counts
        // as a structural change. For example, [a, b] against [a, b, c] gives true.
        val shouldResetFilter = if (selectedFields.size == fields.size) {
            selectedFields.map { it.field.name }.toSet() !=
                    fields.map { it.name }.toSet()
        } else {
            true
        }
        // With identical names, it checks whether only the type or format differs, comparing
        // fields without their ids so a new id alone is not a change.
        val shouldOnlyChangeType = if (!shouldResetFilter) {
            selectedFields.map { it.field.withoutId() }.toSet() !=
                    fields.map { it.withoutId() }.toSet()
        } else {
            false
        }
        return if (shouldResetFilter) {
            // Rebuilds the list in the incoming order, reusing the old SelectedField for a known
            // name. This keeps its deleted flag and old declaration: for example, old [a, b] and
            // new [b, c] become [old b, new c].
            val oldFieldsByName = selectedFields.associateBy { it.field.name }
            transaction.modifySourceNode(this) {
                this.selectedFields = fields.map { field ->
                    oldFieldsByName[field.name] ?: SelectedField(field)
                }
            } to true
        } else if (shouldOnlyChangeType) {
            transaction.modifySourceNode(this) {
                val fieldsMap = fields.associateBy { it.name }
                // Keeps the existing order and deleted flags, copying only type and format from
                // the incoming field with the same name, so old a:Int with incoming a:String
                // becomes a:String.
                this.selectedFields = this.selectedFields.map { field ->
                    val sourceNodeField = field.field
                    fieldsMap[sourceNodeField.name]?.let {
                        SelectedField(
                            field = sourceNodeField.copy(
                                type = it.type,
                                format = it.format
                            ), isDeleted = field.isDeleted
                        )
                    } ?: throw IllegalArgumentException("Field ${sourceNodeField.name} was not found in fieldsMap")
                }
                if (this.selectedFields.isEmpty()) {
                    logger.warn { "Wrong fields set has been provided for source node ${this@SourceNode.id}: ${fields.map { it.name }}" }
                }
            } to true
        } else {
            // Nothing differs: the same node is returned with false.
            this to false
        }
    }

    /**
     * Replaces the whole data image with no merging of fields or drive wrappers.
     */
    fun fillDataImage(
        transaction: GraphTransaction,
        nextDataImage: DataImage,
    ): SourceNode {
        return transaction.modifySourceNode(this) {
            this.dataImage = nextDataImage
        }
    }

    /**
     * Source nodes take no inputs, so connecting leaves them unchanged.
     */
    override fun connect(
        transaction: GraphTransaction,
        connectBundle: ConnectBundle
    ): SourceNode {
        return this
    }

    /**
     * Like connect, disconnecting has nothing to undo.
     */
    override fun disconnect(transaction: GraphTransaction): SourceNode {
        return this
    }

    /**
     * Only the data image is remapped; copy rebuilds the derived connection, catalog and schema
     * from the new image.
     */
    override suspend fun migrate(migrationMaps: MigrationMaps): Node {
        return copy(
            dataImage = migrate(dataImage, migrationMaps)
        )
    }

    /**
     * Remaps ids inside a data image using the migration maps; empty images fall through the else
     * branch unchanged.
     */
    private suspend fun migrate(
        dataImage: DataImage,
        migrationMaps: MigrationMaps
    ): DataImage = when (dataImage) {
        is FileDataImage -> {
            // File images are converted entirely by the converter from the maps.
            migrationMaps.fileDataImageConverter(dataImage)
        }

        is DriveDataImage -> {
            // A drive item with no mapped id aborts migration with IllegalArgumentException naming
            // the item and this node.
            val driveItemId = requireNotNull(migrationMaps.driveItemIdMap[dataImage.driveItemId]) {
                "There is no remote id for drive item \"${dataImage.driveItemId.id}\" in node ${id.id}"
            }
            // Besides the new drive item id, the wrapped image is migrated recursively, so a file
            // inside a drive image is converted too.
            dataImage.copy(
                driveItemId = driveItemId,
                mainDataImage = migrate(dataImage.mainDataImage, migrationMaps)
            )
        }

        is DatabaseDataImage -> {
            // An unmapped connector becomes ConnectorId.empty instead of keeping the old id.
            val connectorId = migrationMaps.connectorIdMap[dataImage.connection.connectorId]
                ?: ConnectorId.empty
            dataImage.copy(
                connection = dataImage.connection.copy(
                    connectorId = connectorId
                )
            )
        }

        else -> dataImage
    }

    /**
     * Returns a deferred action that, when run on a transaction, copies the editable filter into
     * appliedFilter. Only then does the filter affect compiled output, because compile passes
     * appliedFilter to the declared node.
     */
    fun applyFilter(): (transaction: GraphTransaction) -> Unit {
        return { transaction ->
            transaction.modifySourceNode(this) {
                this.appliedFilter = this.filter
            }
        }
    }

    /**
     * Merges the file's schema fields first, then swaps in the new file image when the node's
     * image is not yet filled or the fields changed. A filled node with identical fields keeps its
     * current image.
     */
    fun fillLocalFileDataSource(
        fileDataImage: FileDataImage,
        graphTransaction: GraphTransaction
    ) {
        val (sourceNode, changed) =
            fillImportedFields(fileDataImage.schema.fields, graphTransaction)
        if (!sourceNode.dataImage.isFilled() || changed) {
            applyDataImage(sourceNode, graphTransaction, fileDataImage)
        }
    }

    /**
     * Places a new file image into the node: a file image is replaced outright, while a drive
     * image keeps its drive item id and swaps only its inner image. Any other kind throws
     * UnsupportedOperationException.
     */
    private fun applyDataImage(
        sourceNode: SourceNode,
        graphTransaction: GraphTransaction,
        fileDataImage: FileDataImage
    ) {
        graphTransaction.modifySourceNode(sourceNode) {
            this.dataImage = when (val dataImage = sourceNode.dataImage) {
                is FileDataImage -> {
                    fileDataImage
                }

                is DriveDataImage -> {
                    dataImage.copy(mainDataImage = fileDataImage)
                }

                else -> throw UnsupportedOperationException("Type ${dataImage::class} isn't allowed here")
            }
        }
    }

    /**
     * Compiles the field declaration and its deleted flag in the same scope so both get
     * diagnostics, but returns only the compiled field.
     */
    private fun compileSelectedField(scope: CommitScope, selectedField: SelectedField): CompiledField {
        val compiledField = scope.compileFieldDeclaration(selectedField.field)
        scope.compileFlag(selectedField.isDeleted)

        return compiledField
    }
}

/**
 * A single file-level logger, shared by compile and fillImportedFields for their warnings.
 */
private val logger = KotlinLogging.logger {}
