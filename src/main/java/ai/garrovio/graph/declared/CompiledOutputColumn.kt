/*
 * Names one output column and pairs each source node reference with a compiled field. Hashing
 * appends the name first, then each reference and field in array order.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

class CompiledOutputColumn(
    val outputName: String,
    val inputColumns: Array<Pair<CompiledNodeReference, CompiledField>>,
) : ProvidesHashedId {
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(outputName)

        inputColumns.forEach { (node, field) ->
            builder.appendHash(node)
            builder.appendHash(field)
        }
    }
}
