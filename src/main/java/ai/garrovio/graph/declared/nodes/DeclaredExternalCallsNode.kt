/*
 * Contract for nodes making external calls. Implementers must supply input columns and an output
 * field; the other members default to false, null or empty unless overridden.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.types.graph.field.CompiledField

public interface DeclaredExternalCallsNode : CompiledNode {
    public fun inputColumns(): List<String>
    public val outputField: CompiledField
    public val saveRawResponse: Boolean get() = false
    public val statusField: CompiledField? get() = null
    public val mergeExistingColumns: Boolean get() = false
    public val unnestFields: List<CompiledUnnestField> get() = emptyList()
    public val cleanupNodeDictionary: Boolean get() = false
}
