/*
 * Maps raw values onto one standardized value, hashing the standardized value first and then each
 * raw value in order, nulls included.
 */
package ai.garrovio.graph.declared

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class DeclaredStandardizedEntry(
    val standardizedValue: String,
    val values: List<String?>,
) : ProvidesHashedId {

    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(standardizedValue)
        values.forEach { it: String? -> builder.appendHash(it) }
    }
}
