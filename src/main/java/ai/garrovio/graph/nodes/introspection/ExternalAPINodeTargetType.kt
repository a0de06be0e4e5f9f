/*
 * Holds a file-private reflective reference to ExternalAPINode's targetType property, typed so
 * reads yield a nullable FieldType, null being allowed.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, ai.garrovio.types.graph.expression.FieldType?> = ai.garrovio.graph.nodes.ExternalAPINode::targetType as KProperty1<ai.garrovio.graph.nodes.ExternalAPINode, ai.garrovio.types.graph.expression.FieldType?>
