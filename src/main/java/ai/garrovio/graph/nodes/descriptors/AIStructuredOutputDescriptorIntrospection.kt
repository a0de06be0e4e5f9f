/*
 * Describes the three properties of an AIStructuredOutputDescriptor for the introspection
 * framework: a list of manual field declarations, a prompted schema and a boolean flag. A new
 * descriptor starts from the empty value, and edits go through a builder created from the current
 * value.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.field.AIFieldDeclarationIntrospection

object AIStructuredOutputDescriptorIntrospection : TypeIntrospectionBase<AIStructuredOutputDescriptor>() {
    val manualFields = addField(AIStructuredOutputDescriptor::manualFields, ListTypeIntrospection(AIFieldDeclarationIntrospection))

    val promptedSchema = addField(AIStructuredOutputDescriptor::promptedSchema, AIPromptedSchemaDescriptorIntrospection)

    val manualFieldsUsed = addField(AIStructuredOutputDescriptor::manualFieldsUsed, BooleanTypeIntrospection)

    override val defaultValue: AIStructuredOutputDescriptor = AIStructuredOutputDescriptor.empty

    /**
     * Lists the three fields in the order they were added.
     */
    override val properties = listOf(manualFields, promptedSchema, manualFieldsUsed)

    override fun createBuilder(value: AIStructuredOutputDescriptor) = AIStructuredOutputDescriptorBuilder(value)
}
