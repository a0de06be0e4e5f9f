/*
 * Holds identifier-to-identifier maps for connectors and drive items, plus a suspending function
 * that converts one FileDataImage into another.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.dataimage.FileDataImage
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.DriveItemId

data class MigrationMaps(
  val connectorIdMap: Map<ConnectorId, ConnectorId>,
  val driveItemIdMap: Map<DriveItemId, DriveItemId>,
  val fileDataImageConverter: suspend (FileDataImage) -> FileDataImage,
)
