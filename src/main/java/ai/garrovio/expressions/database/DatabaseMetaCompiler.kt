/*
 * Answers the database questions that nodes ask while they are edited, by delegating to a
 * DatabaseMetaFetcher. The two default-name lookups each fetch the connector metadata again, so
 * asking for both calls the fetcher twice. Column lookups pass the request on together with
 * whether the connection requires a catalog.
 */
package ai.garrovio.expressions.database

import ai.garrovio.core.api.database.ConnectorMeta
import ai.garrovio.core.api.database.DatabaseMetaFetcher
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.graph.settings.SampleSettings
import ai.garrovio.types.identifiers.ConnectorId

/** What the nodes ask of databases while they are edited: connectors' defaults and table columns. */
class DatabaseMetaCompiler(private val fetcher: DatabaseMetaFetcher) {
    /**
     * Returns null when the fetcher has no metadata for the connector; the lookups below turn that
     * null into an empty name.
     */
    fun connectorMetaById(connectorId: ConnectorId): ConnectorMeta? = fetcher.connectorMetaById(connectorId)

    /** The connector's default catalog, empty when unknown. */
    fun fetchDefaultDbName(connectorId: ConnectorId): String = connectorMetaById(connectorId)?.dbName.orEmpty()

    /** The connector's default schema, empty when unknown. */
    fun fetchDefaultSchemaName(connectorId: ConnectorId): String = connectorMetaById(connectorId)?.schemaName.orEmpty()

    /** The columns of the requested table, null when there is no such table. */
    @Suppress("UNUSED_PARAMETER")
    fun databaseMetaColumns(request: ConnectorMetaRequest, sample: SampleSettings, connection: Connection): List<FieldDeclaration>? =
        fetcher.tableColumns(request, connection.requiresCatalog())
}
