/*
 * Serializable onboarding text per node type id; DEFAULT carries the id "default" and an empty
 * description.
 */
package ai.garrovio.types.onboarding

import kotlinx.serialization.Serializable

/** Help shown to a user the first time they use the node type [name] (its type id). */
@Serializable
data class NodeOnboarding(val name: String, val description: String = "") {
    companion object {
        val DEFAULT = NodeOnboarding("default")
    }
}
