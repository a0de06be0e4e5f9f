/*
 * A singleton function that maps a compiled unnest field to its target field, for places that need
 * a function value.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.graph.declared.nodes.CompiledUnnestField
import ai.garrovio.types.graph.field.CompiledField

private object EnrichmentNodeReplacedFields1 : Function1<CompiledUnnestField, CompiledField> {
    override fun invoke(receiver: CompiledUnnestField): CompiledField {
        return receiver.targetField
    }
}
