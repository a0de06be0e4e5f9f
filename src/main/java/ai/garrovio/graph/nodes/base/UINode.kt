/*
 * Marks a graph node that also exposes an integer width and height.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node

public interface UINode : Node {
    public val width: Int
    public val height: Int
}
