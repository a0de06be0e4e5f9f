/*
 * Metadata for one row of a view, holding only its id.
 */
package ai.garrovio.core.table

import kotlinx.serialization.Serializable

@Serializable
data class TableRowMeta(val id: Int)
