/*
 * Extension property that builds a new DatabaseDataSource from a DatabaseDataImage's connection
 * and table coordinates on each read, with tableType passed as type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.dataimage.DatabaseDataImage

val DatabaseDataImage.databaseDataSource
    get() =
        DatabaseDataSource(
            connection = this.connection,
            catalogName = this.catalogName,
            schemaName = this.schemaName,
            tableName = this.tableName,
            type = this.tableType,
        )
