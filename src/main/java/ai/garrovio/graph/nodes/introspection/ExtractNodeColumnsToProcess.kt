/*
 * Holds a file-private reflective reference to ExtractNode's columnsToProcess property, typed so
 * reads yield a nullable List of String.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, List<String>?> = ai.garrovio.graph.nodes.ExtractNode::columnsToProcess as KProperty1<ai.garrovio.graph.nodes.ExtractNode, List<String>?>
