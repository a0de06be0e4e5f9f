package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.api.enums.BodyKind
import ai.garrovio.core.graph.node.api.enums.ContentType

@ElementBuilderMarker
class BodyTypeBuilder(value: BodyType) : ElementBuilder<BodyType>(value, BodyTypeIntrospection) {
    var kind: BodyKind by TPropertyDelegate()
    var contentType: ContentType by TPropertyDelegate()
    var text: String by TPropertyDelegate()

    override fun build(): BodyType = if (hasChanges()) {
        BodyType(getValue("kind") as BodyKind, getValue("contentType") as ContentType, getValue("text") as String)
    } else baseElement
}
