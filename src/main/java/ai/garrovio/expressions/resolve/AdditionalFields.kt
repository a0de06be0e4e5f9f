package ai.garrovio.expressions.resolve

import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

/**
 * Names produced earlier in the same node [id] (new columns, aggregation outputs), visible to its
 * later expressions. A null field marks a replaced input column: the name keeps resolving to the
 * input column.
 */
data class AdditionalFields(val id: NodeId, val fields: Map<String, CompiledField?>)
