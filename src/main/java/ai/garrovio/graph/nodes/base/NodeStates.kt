package ai.garrovio.graph.nodes.base

import ai.garrovio.types.graph.NodeState
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Specialized ValueWrapper for List of NodeState
 */
@Serializable
@JvmInline
value class NodeStates(val nodeStates:List<NodeState>)
