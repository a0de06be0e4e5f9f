/*
 * Run states a destination node can report, serialized by their constant names.
 */
package ai.garrovio.graph.api.run

import kotlinx.serialization.Serializable

@Serializable
enum class DestinationState {
    Pending,
    Failed,
    Succeed,
    InProgress,
}
