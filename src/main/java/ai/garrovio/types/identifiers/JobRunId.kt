/*
 * String-backed job run id, printed as its raw text.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class JobRunId(val id: String) {
    override fun toString(): String = id
}
