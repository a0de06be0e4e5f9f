/*
 * Singleton property reference to MagicTransformNode.prompt, typed as PromptType; get casts the
 * receiver and returns its prompt value.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodePrompt : PropertyReference1Impl(MagicTransformNode::class.java, "prompt", "getPrompt()Lai/garrovio/graph/types/PromptType;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).prompt
}
