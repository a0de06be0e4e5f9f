/*
 * Holds a file-private reflective reference to ExternalAPINode's externalAPIInfo property, typed
 * so reads yield a nullable ExternalAPIInfo, null being allowed.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, ai.garrovio.core.graph.node.api.ExternalAPIInfo?> = ai.garrovio.graph.nodes.ExternalAPINode::externalAPIInfo as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, ai.garrovio.core.graph.node.api.ExternalAPIInfo?>
