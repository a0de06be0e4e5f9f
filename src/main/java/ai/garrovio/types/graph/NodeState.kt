package ai.garrovio.types.graph

import ai.garrovio.types.identifiers.HashId
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

/** Run state of a node: the compiled version ([hashId]) its data belongs to, and the error of a failed run. */
@Serializable
data class NodeState(val nodeId: NodeId, val hashId: HashId, val error: String? = null)
