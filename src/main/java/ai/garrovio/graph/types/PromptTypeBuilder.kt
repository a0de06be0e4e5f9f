/*
 * Lets callers edit a PromptType, reading and writing expression through a property delegate,
 * where build creates a new instance only if changes were recorded.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

/**
 * Builder for PromptType data class.
 */
@ElementBuilderMarker
class PromptTypeBuilder(type: PromptType) : ElementBuilder<PromptType>(type, PromptTypeIntrospection) {
    var expression: String by TPropertyDelegate()

    override fun build(): PromptType {
        return if (this.hasChanges()) {
            PromptType(
                expression = expression,
            )
        } else {
            // With no changes, the very same instance passed to the constructor is returned.
            this.baseElement
        }
    }
}
