package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class PathTypeBuilder(value: PathType) : ElementBuilder<PathType>(value, PathTypeIntrospection) {
    var expression: String by TPropertyDelegate()

    override fun build(): PathType = if (hasChanges()) PathType(getValue("expression") as String) else baseElement
}
