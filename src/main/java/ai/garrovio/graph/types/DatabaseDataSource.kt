/*
 * Serializable record locating one database table by connection, catalog, schema, table name and
 * table type, serialized under the name ExternalDataSource.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.types.connectors.Connection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.garrovio.graph.types.ExternalDataSource")
data class DatabaseDataSource(
    val connection: Connection,
    val catalogName: String,
    val schemaName: String,
    val tableName: String,
    val type: TableType,
)
