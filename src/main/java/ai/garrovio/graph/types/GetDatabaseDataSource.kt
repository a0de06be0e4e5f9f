package ai.garrovio.graph.types

import ai.garrovio.core.graph.dataimage.DatabaseDataImage

/**
 * Function form of [databaseDataSource]: a new [DatabaseDataSource] of this image on each call.
 */
fun DatabaseDataImage.getDatabaseDataSource(): DatabaseDataSource = databaseDataSource
