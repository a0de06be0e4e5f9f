/*
 * Holds a file-private reflective reference to ExternalAPINode's lastRowUpdated property, cast so
 * reads through it yield Int.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, Int> = ai.garrovio.graph.nodes.ExternalAPINode::lastRowUpdated as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, Int>
