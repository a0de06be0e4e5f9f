/*
 * Describes the four fields of AIPromptedSchemaDescriptor to the introspection framework. Each
 * field is registered through addField with its property reference and a type introspection, and
 * the same objects are collected in properties. defaultValue supplies the empty descriptor, and
 * createBuilder wraps an existing value in a builder.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object AIPromptedSchemaDescriptorIntrospection : TypeIntrospectionBase<AIPromptedSchemaDescriptor>() {
    val name = addField(AIPromptedSchemaDescriptor::name, StringTypeIntrospection)

    val description = addField(AIPromptedSchemaDescriptor::description, StringTypeIntrospection)

    /**
     * Of the four fields, only schema carries a properties bag, which sets a placeholder text for
     * its value.
     */
    val schema = addField(
        AIPromptedSchemaDescriptor::schema,
        StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Property.placeholder to "Output column description in JSON",
        ),
    )

    val strict = addField(AIPromptedSchemaDescriptor::strict, BooleanTypeIntrospection)

    override val defaultValue: AIPromptedSchemaDescriptor = AIPromptedSchemaDescriptor.empty

    /**
     * These are the objects returned by addField above, listed in declaration order.
     */
    override val properties = listOf(
        name,
        description,
        schema,
        strict,
    )

    override fun createBuilder(value: AIPromptedSchemaDescriptor): AIPromptedSchemaDescriptorBuilder = AIPromptedSchemaDescriptorBuilder(value)
}
