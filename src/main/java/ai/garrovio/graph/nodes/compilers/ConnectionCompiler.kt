package ai.garrovio.graph.nodes.compilers

import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.introspection.field.TableInfo
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.highlighter.CatalogNotFoundError
import ai.garrovio.core.highlighter.CatalogRequiredError
import ai.garrovio.core.highlighter.ConnectionWasNotSelectedError
import ai.garrovio.core.highlighter.ConnectorNotFoundError
import ai.garrovio.core.highlighter.DifferentConnectorError
import ai.garrovio.core.highlighter.SchemaNotFoundError
import ai.garrovio.core.highlighter.SchemaRequiredError
import ai.garrovio.core.highlighter.TableAlreadyExists
import ai.garrovio.core.highlighter.TableRequiredError
import ai.garrovio.core.highlighter.ViewAlreadyExists
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.identifiers.ConnectorId
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlin.time.DurationUnit
import kotlin.time.measureTimedValue
import kotlin.time.toDuration

object ConnectionCompiler {

    private val logger = KotlinLogging.logger {}

    /**
     * Compiles table name
     *
     * @param tableName The table name to compile
     * @return The compiled table name
     */
    fun CommitScope.compileTableName(tableName: String): String {
        // compileString runs even for a blank name. The input is returned unchanged either way.
        compileString(tableName)
        if (tableName.isBlank()) {
            addHighlighterToScope(TableRequiredError)
        }
        return tableName
    }

    /**
     * Compiles destination table name with existence check and materialization kind validation
     *
     * @param connection The database connection
     * @param destinationCatalogName The destination catalog name
     * @param destinationSchemaName The destination schema name
     * @param destinationTableName The destination table name to compile
     * @param overwriteDestination Whether to overwrite the destination table
     * @param materializationKind The materialization kind of the node
     * @param databaseMetaFetcher The database meta fetcher for checking existence
     */
    fun CommitScope.compileDestinationTableName(
        connection: Connection,
        destinationCatalogName: String,
        destinationSchemaName: String,
        destinationTableName: String,
        overwriteDestination: Boolean,
        materializationKind: TableType,
        databaseMetaFetcher: DatabaseMetaFetcher
    ) {
        // With overwrite on, the existence and kind checks are skipped entirely and only the blank
        // check runs.
        if (overwriteDestination) {
            compileTableName(destinationTableName)
        } else if (destinationTableName.isBlank()) {
            addHighlighterToScope(TableRequiredError)
        } else {
            val connectorId = connection.connectorId
            val (availableUnits, elapsed) = measureTimedValue {
                databaseMetaFetcher.availableUnits(
                    input = ConnectorMetaRequest(
                        connectorId = connectorId,
                        catalogName = destinationCatalogName,
                        schemaName = destinationSchemaName
                    ),
                    requiresCatalog = connection.requiresCatalog()
                )
            }
            // A slow lookup is only logged. Compilation continues regardless of the elapsed time.
            if (elapsed > 100.toDuration(DurationUnit.MILLISECONDS)) {
                logger.warn { "Fetch available units for connectorId=$connectorId and catalogName=$destinationCatalogName took: $elapsed" }
            }
            // Matching is by exact, case-sensitive name. If several units share the name, only the
            // first one returned is checked.
            val foundDatabaseUnit = availableUnits.firstNotNullOfOrNull { dbUnit ->
                dbUnit.takeIf { it.name == destinationTableName }
            }
            if (foundDatabaseUnit != null) {
                // TableType.valueOf throws IllegalArgumentException when the reported type string
                // is not the exact name of an enum constant, so an unexpected unit type from the
                // fetcher aborts compilation here.
                val existingTable = TableInfo(foundDatabaseUnit.name, TableType.valueOf(foundDatabaseUnit.type))
                // Only a TABLE/VIEW mismatch is flagged. A unit of the same kind, or any other
                // type pair, adds no highlighter, so an existing table of the same kind is
                // accepted.
                when (existingTable.type to materializationKind) {
                    TableType.TABLE to TableType.VIEW -> addHighlighterToScope(ViewAlreadyExists(destinationTableName))
                    TableType.VIEW to TableType.TABLE -> addHighlighterToScope(TableAlreadyExists(destinationTableName))
                }
            }
            compileString(destinationTableName)
        }
    }

    /**
     * Compiles connection and validates it
     *
     * @param connection The database connection to compile
     * @param databaseMetaFetcher The database meta fetcher for checking connector existence
     * @return The compiled connector ID
     */
    fun CommitScope.compileConnection(connection: Connection, databaseMetaFetcher: DatabaseMetaFetcher): ConnectorId {
        val connectorId = connection.connectorId
        compileString(connectorId.id)
        // A non-database connection is flagged only when it equals Connection.empty. Any other
        // non-database connection passes with no further checks.
        if (!connection.isDatabase()) {
            if (connection == Connection.empty) {
                addHighlighterToScope(ConnectionWasNotSelectedError(connectorId))
            }
        } else if (connectorId in databaseMetaFetcher.connectorsId) {
            // Runs only when the flow already has a connection with a different connector ID.
            // Missing meta for either ID is treated as a mismatch.
            currentResolveContext.flowConnection?.connection?.connectorId?.takeIf { it != connectorId }?.let { existingConnectorId ->
                val previousConnectorMetaInfo = databaseMetaFetcher.connectorMetaById(existingConnectorId)
                val currentConnectorMetaInfo = databaseMetaFetcher.connectorMetaById(connectorId)
                if (previousConnectorMetaInfo == null || currentConnectorMetaInfo == null || !previousConnectorMetaInfo.compareByConnection(currentConnectorMetaInfo)) {
                    addHighlighterToScope(DifferentConnectorError(connectorId, existingConnectorId))
                }
            }
        } else {
            addHighlighterToScope(ConnectorNotFoundError(connectorId))
        }
        return connectorId
    }

    /**
     * Compiles catalog name and validates it if required
     *
     * @param connection The database connection
     * @param catalogName The catalog name to compile
     * @param databaseMetaFetcher The database meta fetcher for checking catalog existence
     * @return The compiled catalog name
     */
    fun CommitScope.compileCatalogName(
        connection: Connection,
        catalogName: String,
        databaseMetaFetcher: DatabaseMetaFetcher
    ): String {
        // When no catalog is required, the name is returned without being compiled or validated.
        if (!connection.requiresCatalog()) return catalogName
        compileString(catalogName)
        if (catalogName.isBlank()) {
            addHighlighterToScope(CatalogRequiredError)
            // Returning early on a blank name avoids fetching catalogs and stops a second
            // CatalogNotFoundError being reported.
            return catalogName
        }
        val availableCatalogs = databaseMetaFetcher.availableCatalogs(
            input = ConnectorMetaRequest(connectorId = connection.connectorId)
        )
        val catalogExists = catalogName in availableCatalogs
        if (!catalogExists) {
            addHighlighterToScope(CatalogNotFoundError(catalogName))
        }
        return catalogName
    }

    /**
     * Compiles schema name
     *
     * @param connection The database connection
     * @param catalogName The catalog name
     * @param schemaName The schema name to compile
     * @param databaseMetaFetcher The database meta fetcher for checking schema existence
     * @return The compiled schema name
     */
    fun CommitScope.compileSchemaName(
        connection: Connection,
        catalogName: String,
        schemaName: String,
        databaseMetaFetcher: DatabaseMetaFetcher
    ): String {
        compileString(schemaName)
        if (schemaName.isBlank()) {
            addHighlighterToScope(SchemaRequiredError)
            // A blank schema returns before the lookup, so only SchemaRequiredError is raised for
            // it.
            return schemaName
        }
        val connectorId = connection.connectorId
        val (availableSchemas, elapsed) = measureTimedValue {
            databaseMetaFetcher.availableSchemas(
                input = ConnectorMetaRequest(connectorId = connectorId, catalogName = catalogName),
                requiresCatalog = connection.requiresCatalog()
            )
        }
        if (elapsed > 100.toDuration(DurationUnit.MILLISECONDS)) {
            logger.warn { "Fetch available schemas for connectorId=$connectorId and catalogName=$catalogName took: $elapsed" }
        }
        // The schema must equal an available name exactly; no trimming or case folding is applied.
        if (availableSchemas.none { it == schemaName }) {
            addHighlighterToScope(SchemaNotFoundError(schemaName))
        }
        return schemaName
    }

    // Plain forms of the scope extensions above, for callers that pass the scope as an argument.

    @JvmName("compileTableNamePlain") fun compileTableName(commitScope: CommitScope, tableName: String): String =
        commitScope.compileTableName(tableName)

    @JvmName("compileConnectionPlain") fun compileConnection(commitScope: CommitScope, connection: Connection, databaseMetaFetcher: DatabaseMetaFetcher): ConnectorId =
        commitScope.compileConnection(connection, databaseMetaFetcher)

    @JvmName("compileCatalogNamePlain") fun compileCatalogName(
        commitScope: CommitScope,
        connection: Connection,
        catalogName: String,
        databaseMetaFetcher: DatabaseMetaFetcher
    ): String = commitScope.compileCatalogName(connection, catalogName, databaseMetaFetcher)

    @JvmName("compileSchemaNamePlain") fun compileSchemaName(
        commitScope: CommitScope,
        connection: Connection,
        catalogName: String,
        schemaName: String,
        databaseMetaFetcher: DatabaseMetaFetcher
    ): String = commitScope.compileSchemaName(connection, catalogName, schemaName, databaseMetaFetcher)

    @JvmName("compileDestinationTableNamePlain") fun compileDestinationTableName(
        commitScope: CommitScope,
        connection: Connection,
        destinationCatalogName: String,
        destinationSchemaName: String,
        destinationTableName: String,
        overwriteDestination: Boolean,
        materializationKind: TableType,
        databaseMetaFetcher: DatabaseMetaFetcher
    ) = commitScope.compileDestinationTableName(
        connection, destinationCatalogName, destinationSchemaName, destinationTableName,
        overwriteDestination, materializationKind, databaseMetaFetcher
    )
}
