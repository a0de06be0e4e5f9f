/*
 * Holds a file-private reflective reference to ExternalAPINode's name property, typed so reads
 * yield a non-null String.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, String> = ai.garrovio.graph.nodes.ExternalAPINode::name as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, String>
