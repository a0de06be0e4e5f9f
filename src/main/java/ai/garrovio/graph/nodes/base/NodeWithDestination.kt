package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.api.run.DestinationMeta

interface NodeWithDestination: Node {
    /**
     * Returns initial destination meta; none by default.
     */
    fun initiateDestinationMeta(): DestinationMeta? {
        return null
    }
}
