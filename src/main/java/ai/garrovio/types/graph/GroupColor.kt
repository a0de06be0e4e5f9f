/*
 * The fixed set of colors a node group can take.
 */
package ai.garrovio.types.graph

import kotlinx.serialization.Serializable

@Serializable
enum class GroupColor { Gray, Orange, Yellow, Green, Blue, Purple }
