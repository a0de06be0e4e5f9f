/*
 * Describes a source that reads one database table or view, addressed by catalog, schema and table
 * names on its connection. It carries an id that refresh derives from its content.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorMetaRequest
import ai.garrovio.types.identifiers.DataImageId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A table or view of a database connection.
 */
@Serializable
@SerialName("DatabaseDataImage")
data class DatabaseDataImage(
    val id: DataImageId = DataImageId.emptyDataImageId,
    override val connection: Connection,
    val catalogName: String = "",
    val schemaName: String = "",
    val tableName: String = "",
    val tableType: TableType = TableType.TABLE,
) : DataImage {
    override val introspectionDescriptor: DatabaseDataImageIntrospection get() = DatabaseDataImageIntrospection
    /**
     * The display name is the table name alone, without catalog or schema.
     */
    override val name: String get() = tableName

    /**
     * The request for this table's meta (its columns).
     */
    val connectorMetaRequest: ConnectorMetaRequest
        get() = ConnectorMetaRequest(connection.connectorId, catalogName, schemaName, tableName, tableType.name)

    /**
     * A blank or whitespace-only table name leaves the image unfilled.
     */
    override fun isFilled(): Boolean = tableName.isNotBlank()

    /**
     * The inner copy clears the id so the old id does not enter the seed. Two images that differ
     * only in id therefore get the same seed.
     */
    override fun refresh(): DatabaseDataImage = copy(id = copy(id = DataImageId.emptyDataImageId).contentId())
}
