/*
 * Shared base for the node builders here, adding an inputNode reference on top of NodeBuilder.
 * Each subclass shown resolves that reference through nodeIdSupplier.getRefNodeRef when it builds
 * its node.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeBuilder
import ai.garrovio.core.graph.node.NodeReference

@ElementBuilderMarker
abstract class FollowUpNodeBuilder<out NODETYPE : Node>(
    baseElement: NODETYPE,
    propertiesDescriptor: IntrospectionProvidesProperties<NODETYPE>,
) : NodeBuilder<NODETYPE>(baseElement, propertiesDescriptor) {

    var inputNode: NodeReference by TPropertyDelegate()

}
