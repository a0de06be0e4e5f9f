/*
 * Subclasses produce the text with the caller's Json serializer, so its settings decide the output
 * format.
 */
package ai.garrovio.core.graph.node.gpt

import kotlinx.serialization.json.Json

/** Describes a node as JSON for a language model; node ids are replaced by short human ids. */
abstract class NodeGPTDescriber {
    abstract fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String
}
