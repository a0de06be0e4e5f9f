package ai.garrovio.expressions.graph.values

import kotlinx.serialization.Serializable

/** Field values by name, in order. */
@Serializable
data class ObjectValue(val fields: Map<String, Value>) : Value
