/*
 * Builds an edited copy of an AIStructuredOutputDescriptor. The three properties are read and
 * written through TPropertyDelegate over the base element, and build creates a new descriptor from
 * them only when hasChanges reports edits.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration

@ElementBuilderMarker
class AIStructuredOutputDescriptorBuilder(type: AIStructuredOutputDescriptor) :
    ElementBuilder<AIStructuredOutputDescriptor>(
        type,
        AIStructuredOutputDescriptorIntrospection
    ) {
    var manualFields: List<AIFieldDeclaration> by TPropertyDelegate()
    var promptedSchema: AIPromptedSchemaDescriptor by TPropertyDelegate()
    var manualFieldsUsed: Boolean by TPropertyDelegate()


    override fun build(): AIStructuredOutputDescriptor {
        // When nothing was changed, the original base element instance is returned instead of a
        // new copy.
        return if (hasChanges()) AIStructuredOutputDescriptor(manualFields, promptedSchema, manualFieldsUsed)
        else baseElement
    }
}
