/*
 * A read-only view of database metadata that compiling consults: connectors by id, and the
 * catalogs, schemas, units and columns a ConnectorMetaRequest names. Only tableColumns has a body.
 * It matches the request's targetName against the unit names from availableUnits, and the first
 * match wins.
 */
package ai.garrovio.core.api.database

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.identifiers.ConnectorId

/**
 * How compiling sees databases: the known connectors and the catalogs, schemas and tables behind
 * them. When [requiresCatalog] is false (schema.table addressing), the catalog of a request is not
 * used and the schemas of all the connector's catalogs count.
 */
interface DatabaseMetaFetcher {
    /**
     * The ids of every connector this fetcher knows.
     */
    val connectorsId: Set<ConnectorId>

    /**
     * Null for a connector the fetcher does not know.
     */
    fun connectorMetaById(connectorId: ConnectorId): ConnectorMeta?

    /**
     * The catalogs of the request's connector.
     */
    fun availableCatalogs(input: ConnectorMetaRequest): Set<String>

    /**
     * The schemas of the request's catalog.
     */
    fun availableSchemas(input: ConnectorMetaRequest, requiresCatalog: Boolean): Set<String>

    /**
     * The tables and views of the request's schema.
     */
    fun availableUnits(input: ConnectorMetaRequest, requiresCatalog: Boolean): List<DatabaseUnit>

    /**
     * The columns of the table named by the request's targetName; null when there is no such table.
     */
    fun tableColumns(input: ConnectorMetaRequest, requiresCatalog: Boolean): List<FieldDeclaration>? =
        availableUnits(input, requiresCatalog).firstOrNull { it.name == input.targetName }?.columns
}
