/*
 * Represents an array constant as its element values in order.
 */
package ai.garrovio.expressions.graph.values

import kotlinx.serialization.Serializable

@Serializable
data class ArrayValue(val elements: List<Value>) : Value
