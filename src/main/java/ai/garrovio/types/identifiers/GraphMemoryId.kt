/*
 * Integer graph memory id, printed as its number; zero is the empty constant.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class GraphMemoryId(val id: Int) {
    override fun toString(): String = id.toString()

    companion object {
        val emptyGraphMemoryId = GraphMemoryId(0)
    }
}
