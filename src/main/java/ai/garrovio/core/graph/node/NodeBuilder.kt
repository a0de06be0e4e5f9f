/*
 * Base builder for nodes. The shared name, x, y and groupNodeId properties go through
 * TPropertyDelegate, and each node type supplies newInstance. build returns the original node
 * object when nothing changed; otherwise it calls newInstance with the ids left as they are.
 * buildInstance gives the copy newId but keeps every reference to other nodes, so the copy reads
 * from the same inputs.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.NodeId

/**
 * Builder of a node: [build] gives the base node when nothing changed, else [newInstance] with the
 * same id and the next version; [buildInstance] gives a copy under a new id.
 */
@ElementBuilderMarker
abstract class NodeBuilder<out T : Node>(
    node: T,
    nodeIntrospection: IntrospectionProvidesProperties<out T>,
) : ElementBuilder<T>(node, nodeIntrospection) {
    var name: String by TPropertyDelegate()
    var x: Int by TPropertyDelegate()
    var y: Int by TPropertyDelegate()
    var groupNodeId: NodeId by TPropertyDelegate()

    override val doesNotAffectDraft: Set<String> get() = defaultDoesNotAffectDraft

    /** A new node from the builder's values, with the ids [nodeIdSupplier] gives. */
    abstract fun newInstance(nodeIdSupplier: NodeIdSupplier): T

    override fun build(): T = if (hasChanges()) newInstance(SameIds) else baseElement

    fun buildInstance(newId: NodeId): T = newInstance(object : NodeIdSupplier {
        override fun getNodeId(node: Node): NodeId = newId
        override fun getRefNodeId(nodeId: NodeId): NodeId = nodeId
    })

    /**
     * Keeps both the node's own id and every referenced id, which is what an edit of an existing
     * node needs.
     */
    private object SameIds : NodeIdSupplier {
        override fun getNodeId(node: Node): NodeId = node.id
        override fun getRefNodeId(nodeId: NodeId): NodeId = nodeId
    }
}
