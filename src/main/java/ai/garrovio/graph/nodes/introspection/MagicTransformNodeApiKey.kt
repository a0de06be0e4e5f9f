/*
 * Singleton property reference to MagicTransformNode.apiKey, carrying its getter descriptor; get
 * casts the receiver and fails for any other type.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeApiKey : PropertyReference1Impl(MagicTransformNode::class.java, "apiKey", "getApiKey()Lai/garrovio/enrichment/domain/apikey/EnrichmentApiKeyDescriptor;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).apiKey
}
