package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.types.identifiers.NodeId

object NodeReferenceIntrospection : TypeIntrospectionBase<NodeReference>() {
    val nodeId = addField(NodeReference::nodeId, NodeIdIntrospection)
    override val defaultValue: NodeReference = NodeReference(NodeIdIntrospection.defaultValue)
    override val properties = listOf(nodeId)

    override fun createBuilder(value: NodeReference): ElementBuilder<NodeReference> =
        object : ElementBuilder<NodeReference>(value, this@NodeReferenceIntrospection) {
            override fun build() = if (hasChanges()) NodeReference(getValue("nodeId") as NodeId) else baseElement
        }
}
