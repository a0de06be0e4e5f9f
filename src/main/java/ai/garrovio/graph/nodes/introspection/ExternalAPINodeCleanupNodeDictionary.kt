/*
 * Holds a file-private reflective reference to ExternalAPINode's cleanupNodeDictionary property,
 * cast so reads through it yield Boolean.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, Boolean> = ai.garrovio.graph.nodes.ExternalAPINode::cleanupNodeDictionary as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, Boolean>
