/*
 * Holds a file-private reflective reference to ExtractNode's pattern property, typed so reads
 * yield a nullable PatternType, possibly null.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.graph.types.PatternType?> = ai.garrovio.graph.nodes.ExtractNode::pattern as KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.graph.types.PatternType?>
