/*
 * Holds a file-private reflective reference to ExternalAPINode's outputColumnName property, typed
 * so reads yield a nullable String.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, String?> = ai.garrovio.graph.nodes.ExternalAPINode::outputColumnName as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, String?>
