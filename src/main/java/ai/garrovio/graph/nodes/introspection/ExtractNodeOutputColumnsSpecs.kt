/*
 * Holds a file-private reflective reference to ExtractNode's outputColumnsSpecs property; the cast
 * is unchecked because generic type arguments are erased at runtime, hence the suppression.
 */
package ai.garrovio.graph.nodes.introspection

import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
private val property: KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.graph.types.ExtractOutputColumnsSpecsType> = ai.garrovio.graph.nodes.ExtractNode::outputColumnsSpecs as KProperty1<ai.garrovio.graph.nodes.ExtractNode, ai.garrovio.graph.types.ExtractOutputColumnsSpecsType>
