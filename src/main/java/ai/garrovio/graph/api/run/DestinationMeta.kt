/*
 * Sealed base for run destinations, so kotlinx serialization picks the concrete subclass by serial
 * name.
 */
package ai.garrovio.graph.api.run

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.garrovio.api.run.DestinationMeta")
sealed interface DestinationMeta
