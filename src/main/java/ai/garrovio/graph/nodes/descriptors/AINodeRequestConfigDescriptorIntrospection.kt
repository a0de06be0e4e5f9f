/*
 * Describes each field of AINodeRequestConfigDescriptor to the introspection framework: a property
 * reference, the type introspection that handles its values, and display metadata such as labels,
 * a placeholder, numeric bounds and enum choices. These field entries make up properties, and the
 * object also supplies a default instance and creates AINodeRequestConfigDescriptorBuilder, which
 * links the descriptor to its builder.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.IntensityMode
import ai.garrovio.core.graph.introspection.kind.enums.IntensityModeIntrospection
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.DoubleTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object AINodeRequestConfigDescriptorIntrospection : TypeIntrospectionBase<AINodeRequestConfigDescriptor>() {

    val model = addField(
        AINodeRequestConfigDescriptor::model,
        StringTypeIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Model",
            Property.placeholder to "Select model",
        ),
    )

    val webSearch = addField(
        AINodeRequestConfigDescriptor::webSearch,
        BooleanTypeIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Web search",
        ),
    )

    /**
     * The 0 and 1 bounds are only metadata on the field; nothing in this object clamps a
     * temperature to them.
     */
    val temperature = addField(
        AINodeRequestConfigDescriptor::temperature,
        DoubleTypeIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Temperature",
            Property.minValue to 0,
            Property.maxValue to 1
        ),
    )

    /**
     * Both intensity fields use IntensityModeIntrospection and offer every IntensityMode constant
     * as a choice, in the order values() returns them.
     */
    val webSearchContextSize = addField(
        AINodeRequestConfigDescriptor::webSearchContextSize,
        IntensityModeIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Search depth",
            Property.enumOptions to IntensityMode.values(),
        ),
    )

    val reasoningEffort = addField(
        AINodeRequestConfigDescriptor::reasoningEffort,
        IntensityModeIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "Reasoning effort",
            Property.enumOptions to IntensityMode.values(),
        ),
    )

    /**
     * Unlike the other fields, this one gets no properties bag, and its nested value is handled by
     * AIStructuredOutputDescriptorIntrospection.
     */
    val structuredOutput = addField(
        AINodeRequestConfigDescriptor::structuredOutput,
        AIStructuredOutputDescriptorIntrospection,
    )

    /**
     * Lists the six fields in declaration order; a field added above but missing from this list is
     * left out of properties.
     */
    override val properties: List<PropertyIntrospection<AINodeRequestConfigDescriptor, Any?>> = listOf(
        model,
        webSearch,
        temperature,
        webSearchContextSize,
        reasoningEffort,
        structuredOutput
    )

    /**
     * Comes from the no-argument constructor, so its field values are the constructor defaults.
     */
    override val defaultValue = AINodeRequestConfigDescriptor()

    override fun createBuilder(value: AINodeRequestConfigDescriptor) = AINodeRequestConfigDescriptorBuilder(value)
}
