/*
 * Keeps database metadata as nested maps, from connector to catalog to schema to a list of units.
 * The maps are filled through the chaining put methods and read back through the
 * DatabaseMetaFetcher queries. A connector must be put before any of its schemas or units, because
 * catalogsOf rejects unknown ids. The inner maps are linked, so queries return catalogs, schemas
 * and units in the order they were put.
 */
package ai.garrovio.core.api.database

import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.identifiers.ConnectorId

/**
 * An in-memory [DatabaseMetaFetcher]: it answers from the connectors, catalogs, schemas and tables
 * put into it, and contacts no server.
 */
class DatabaseMetaStore : DatabaseMetaFetcher {
    private val connectors = LinkedHashMap<ConnectorId, ConnectorMeta>()

    /** connector -> catalog -> schema -> units */
    private val catalogs = HashMap<ConnectorId, MutableMap<String, MutableMap<String, MutableList<DatabaseUnit>>>>()

    /**
     * A copy of the keys in put order, so later puts do not change a set already returned.
     */
    override val connectorsId: Set<ConnectorId> get() = connectors.keys.toSet()

    /**
     * Adds or replaces a connector; its catalogs are kept on replace.
     */
    fun putConnector(meta: ConnectorMeta): DatabaseMetaStore = apply {
        connectors[meta.connectorId] = meta
        // getOrPut leaves existing catalogs alone on replace, and otherwise creates the empty map
        // that putSchema and putUnit need.
        catalogs.getOrPut(meta.connectorId) { LinkedHashMap() }
    }

    fun putSchema(connectorId: ConnectorId, catalogName: String, schemaName: String): DatabaseMetaStore = apply {
        // Creates an empty schema, so availableSchemas lists it even before any unit is put into
        // it.
        catalogsOf(connectorId).getOrPut(catalogName) { LinkedHashMap() }.getOrPut(schemaName) { ArrayList() }
    }

    /**
     * Adds a table or view, creating its catalog and schema; a unit of the same name is replaced.
     */
    fun putUnit(connectorId: ConnectorId, catalogName: String, schemaName: String, unit: DatabaseUnit): DatabaseMetaStore =
        apply {
            val units = catalogsOf(connectorId).getOrPut(catalogName) { LinkedHashMap() }.getOrPut(schemaName) { ArrayList() }
            // Removing before adding keeps unit names unique within a schema; a replaced unit
            // moves to the end of the list.
            units.removeAll { it.name == unit.name }
            units.add(unit)
        }

    override fun connectorMetaById(connectorId: ConnectorId): ConnectorMeta? = connectors[connectorId]

    /**
     * Empty for an unknown connector.
     */
    override fun availableCatalogs(input: ConnectorMetaRequest): Set<String> =
        catalogs[input.connectorId]?.keys?.toSet().orEmpty()

    /**
     * The LinkedHashSet merges schema names shared by several catalogs. With requiresCatalog
     * false, catalogs A{s1} and B{s1, s2} give {s1, s2}.
     */
    override fun availableSchemas(input: ConnectorMetaRequest, requiresCatalog: Boolean): Set<String> =
        catalogsFor(input, requiresCatalog).flatMapTo(LinkedHashSet()) { it.keys }

    /**
     * Without a catalog, the units of the same-named schema in every catalog are concatenated. One
     * name can therefore appear twice, and tableColumns takes the first.
     */
    override fun availableUnits(input: ConnectorMetaRequest, requiresCatalog: Boolean): List<DatabaseUnit> =
        catalogsFor(input, requiresCatalog).flatMap { it[input.schemaName].orEmpty() }

    /**
     * Throws IllegalArgumentException for a connector that was never put.
     */
    private fun catalogsOf(connectorId: ConnectorId) =
        requireNotNull(catalogs[connectorId]) { "Unknown connector $connectorId: put the connector first" }

    private fun catalogsFor(input: ConnectorMetaRequest, requiresCatalog: Boolean): List<Map<String, List<DatabaseUnit>>> {
        val all = catalogs[input.connectorId] ?: return emptyList()
        // With requiresCatalog, only the request's catalog counts, and an unknown catalog name
        // gives an empty list.
        return if (requiresCatalog) listOfNotNull(all[input.catalogName]) else all.values.toList()
    }
}
