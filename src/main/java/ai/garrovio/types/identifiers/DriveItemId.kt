/*
 * Integer drive item id, printed as its decimal number.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class DriveItemId(val id: Int) {
    override fun toString(): String = id.toString()
}
