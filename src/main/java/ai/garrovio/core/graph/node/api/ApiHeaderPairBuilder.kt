/*
 * Edits an ApiHeaderPair. build returns the original pair when nothing changed; otherwise it makes
 * a new pair from the values stored under "name" and "value", keys that must stay in step with the
 * delegated properties.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class ApiHeaderPairBuilder(value: ApiHeaderPair) : ElementBuilder<ApiHeaderPair>(value, ApiHeaderPairIntrospection) {
    var name: String by TPropertyDelegate()
    var value: String by TPropertyDelegate()

    override fun build(): ApiHeaderPair =
        if (hasChanges()) ApiHeaderPair(getValue("name") as String, getValue("value") as String) else baseElement
}
