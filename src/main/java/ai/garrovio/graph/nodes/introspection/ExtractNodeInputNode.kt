package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

/**
 * The star projection accepts a NodeReference with any type argument through this reference.
 */
@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.core.graph.node.NodeReference<*>?> = ai.garrovio.graph.nodes.ExtractNode::inputNode as KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.core.graph.node.NodeReference<*>?>
