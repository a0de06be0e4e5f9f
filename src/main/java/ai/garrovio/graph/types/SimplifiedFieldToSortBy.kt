/*
 * Serializable record that pairs a column name with a SortKind value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import kotlinx.serialization.Serializable

@Serializable
data class SimplifiedFieldToSortBy(val column: String, val sortKind: SortKind)
