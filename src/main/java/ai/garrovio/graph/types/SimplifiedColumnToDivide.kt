/*
 * Serializable record of a column name and the string list held in willBeDividedInto.
 */
package ai.garrovio.graph.types

import kotlinx.serialization.Serializable

@Serializable
data class SimplifiedColumnToDivide(val column: String, val willBeDividedInto: List<String>)
