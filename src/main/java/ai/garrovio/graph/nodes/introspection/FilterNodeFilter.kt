/*
 * Holds a file-private reflective reference to FilterNode's filter property, typed so reads yield
 * a nullable Filter, possibly null.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.FilterNode, ai.garrovio.graph.types.filter.Filter?> = ai.garrovio.graph.nodes.FilterNode::filter as KProperty1<ai.garrovio.graph.nodes.FilterNode, ai.garrovio.graph.types.filter.Filter?>
