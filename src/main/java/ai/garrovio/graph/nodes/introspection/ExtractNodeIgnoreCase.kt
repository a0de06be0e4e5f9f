/*
 * Holds a file-private reflective reference to ExtractNode's ignoreCase property, typed so reads
 * through it yield Boolean.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, Boolean> = ai.garrovio.graph.nodes.ExtractNode::ignoreCase as KProperty1<ai.garrovio.graph.nodes.ExtractNode, Boolean>
