/*
 * Lets callers edit an AINodeRequestConfigDescriptor through six mutable properties, each backed
 * by TPropertyDelegate, with AINodeRequestConfigDescriptorIntrospection handed to the
 * ElementBuilder base. The builder starts from the descriptor passed in, and build() makes a new
 * descriptor only when hasChanges() reports an edit.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.IntensityMode

@ElementBuilderMarker
class AINodeRequestConfigDescriptorBuilder(
    type: AINodeRequestConfigDescriptor
) : ElementBuilder<AINodeRequestConfigDescriptor>(
    type,
    AINodeRequestConfigDescriptorIntrospection
) {
    var model: String by TPropertyDelegate()
    var webSearch: Boolean by TPropertyDelegate()
    var temperature: Double by TPropertyDelegate()
    var webSearchContextSize: IntensityMode by TPropertyDelegate()
    var reasoningEffort: IntensityMode by TPropertyDelegate()
    var structuredOutput: AIStructuredOutputDescriptor by TPropertyDelegate()

    /**
     * When there are changes, every field is read back through its delegate, so fields left
     * untouched keep their current values in the new descriptor.
     */
    override fun build() = if (hasChanges()) {
        AINodeRequestConfigDescriptor(
            model = model,
            webSearch = webSearch,
            temperature = temperature,
            webSearchContextSize = webSearchContextSize,
            reasoningEffort = reasoningEffort,
            structuredOutput = structuredOutput,
        )
    } else {
        // Without edits, the builder returns its base element rather than an equal copy.
        baseElement
    }
}
