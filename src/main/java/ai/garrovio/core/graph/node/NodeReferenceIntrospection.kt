/*
 * Describes NodeReference with its single nodeId field, which has no UI texts; the default points
 * at the empty id, and values are edited through DataImageBuilder.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection

object NodeReferenceIntrospection : TypeIntrospectionBase<NodeReference>() {
    val nodeId = addField(NodeReference::nodeId, NodeIdIntrospection)
    override val defaultValue: NodeReference = NodeReference(NodeIdIntrospection.defaultValue)
    override val properties = listOf(nodeId)

    override fun createBuilder(value: NodeReference) = DataImageBuilder(value, this)
}
