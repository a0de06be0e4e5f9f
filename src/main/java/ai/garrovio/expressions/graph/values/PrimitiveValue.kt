package ai.garrovio.expressions.graph.values

import ai.garrovio.types.graph.expression.PrimitiveType
import kotlinx.serialization.Serializable

/** A primitive value as its literal text, null for the null value. */
@Serializable
data class PrimitiveValue(val value: String?, val type: PrimitiveType) : Value
