/*
 * Edits a copy of an existing descriptor through delegated properties; build returns the original
 * element when hasChanges reports no edits, otherwise a new descriptor from the current values.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class AIPromptedSchemaDescriptorBuilder(type: AIPromptedSchemaDescriptor) : ElementBuilder<AIPromptedSchemaDescriptor>(type,AIPromptedSchemaDescriptorIntrospection)
{
	var name: String by TPropertyDelegate()
	var description: String by TPropertyDelegate()
	var schema: String by TPropertyDelegate()
	var strict: Boolean by TPropertyDelegate()

	override fun build(): AIPromptedSchemaDescriptor
	{
		return if (hasChanges())
		{
			// Arguments are positional, so their order must follow the data class fields.
			AIPromptedSchemaDescriptor(name, description, schema, strict)
		}
		else
		{
			this.baseElement
		}
	}
}
