/*
 * Holds a file-private reflective reference to ExtractNode's groupNodeId property, typed so reads
 * yield a nullable NodeId, possibly null.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.types.identifiers.NodeId?> = ai.garrovio.graph.nodes.ExtractNode::groupNodeId as KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.types.identifiers.NodeId?>
