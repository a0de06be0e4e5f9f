package ai.garrovio.expressions.graph.values

import ai.garrovio.types.graph.expression.EnumType
import kotlinx.serialization.Serializable

/** A member of an expression enum, e.g. DecimalSeparator.COMMA. */
@Serializable
data class EnumValue(val enumType: EnumType, val value: String) : Value
