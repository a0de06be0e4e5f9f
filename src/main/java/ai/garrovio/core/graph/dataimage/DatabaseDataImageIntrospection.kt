/*
 * Describes DatabaseDataImage for introspection by registering the connection, the three names and
 * the table type, each with its type's introspection and, except for the table type, a label.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.types.connectors.Connection

object DatabaseDataImageIntrospection : TypeIntrospectionBase<DatabaseDataImage>() {
    val connection = addField(DatabaseDataImage::connection, ConnectionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Connection"))
    /**
     * The catalog field is labelled "Database", while the request built from it calls it
     * catalogName.
     */
    val catalogName = addField(DatabaseDataImage::catalogName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Database"))
    val schemaName = addField(DatabaseDataImage::schemaName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Schema"))
    val tableName = addField(DatabaseDataImage::tableName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Table"))
    val tableType = addField(DatabaseDataImage::tableType, TableTypeIntrospection)

    /**
     * The default has the empty connection and blank names, so it is not filled.
     */
    override val defaultValue = DatabaseDataImage(connection = Connection.empty, tableType = TableType.TABLE)
    /**
     * The id is not among the described fields; refresh sets it.
     */
    override val properties = listOf(connection, catalogName, schemaName, tableName, tableType)
    override fun createBuilder(value: DatabaseDataImage) = DataImageBuilder(value, this)
}
