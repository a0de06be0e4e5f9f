/*
 * Holds a file-private reflective reference to FilterNode's mode property, typed so reads yield a
 * non-null FilterMode; the suppression covers the unchecked generic cast.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.FilterNode, ai.garrovio.core.graph.introspection.kind.enums.FilterMode> = ai.garrovio.graph.nodes.FilterNode::mode as KProperty1<ai.garrovio.graph.nodes.FilterNode, ai.garrovio.core.graph.introspection.kind.enums.FilterMode>
