/*
 * String-backed data image id, printed as its raw text, with an empty constant.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class DataImageId(val id: String) {
    override fun toString(): String = id

    companion object {
        val emptyDataImageId = DataImageId("")
    }
}
