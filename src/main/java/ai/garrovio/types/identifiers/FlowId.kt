/*
 * Integer flow id, printed as its number; zero is the empty flow id.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class FlowId(val id: Int) {
    override fun toString(): String = id.toString()

    companion object {
        val emptyFlowId = FlowId(0)
    }
}
