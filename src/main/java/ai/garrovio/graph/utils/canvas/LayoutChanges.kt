/*
 * Holds one node's pending layout edits, with each field left null unless an edit to that property
 * was recorded.
 */
package ai.garrovio.graph.utils.canvas

import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.tools.canvas.Size
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.types.identifiers.NodeId

data class LayoutChanges(
    var position: XYPosition? = null,
    var size: Size? = null,
    var containerId: NodeId? = null,
    var childrenRefs: List<NodeReference>? = null,
    var isExpanded: Boolean? = null,
)
