/*
 * Pairs a compiled node with its list of compiled fields.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.types.graph.field.CompiledField

data class NodeColumn(
    val declaredNode: CompiledNode,
    val compiledField: List<CompiledField>
)
