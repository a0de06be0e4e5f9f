/*
 * Holds the request settings an AI node uses (model name, web search flag and context size,
 * temperature, reasoning effort and structured output), serialized by kotlinx under a fixed serial
 * name. Defaults come from the configured model and the boolean, double and intensity-mode
 * defaults, so a no-argument call yields a complete config. It also reports its introspection
 * descriptor and type kind, and feeds its properties into a hashed id builder.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.IntensityMode
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.DoubleTypeIntrospection
import ai.garrovio.tools.config.GarrovioConfig
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request configuration for an AI node: model / web_search / temperature
 * / modes / optional structuredOutput. The structured-output shape is held
 * inside [structuredOutput] — see [AIStructuredOutputDescriptor].
 */
@Serializable
@SerialName("AINodeRequestConfigDescriptor")
data class AINodeRequestConfigDescriptor(

    val model: String = GarrovioConfig.gpt.model,

    val webSearch: Boolean = BooleanTypeIntrospection.defaultValue,

    val temperature: Double = DoubleTypeIntrospection.defaultValue,

    val webSearchContextSize: IntensityMode = IntensityMode.default,

    val reasoningEffort: IntensityMode = IntensityMode.default,

    val structuredOutput: AIStructuredOutputDescriptor = AIStructuredOutputDescriptor.empty,

    ) : SupportsIntrospection,
        TypeKindProvider,
        ProvidesHashedId {

    /**
     * A getter with no backing field, so it is not part of the serialized form.
     */
    override val introspectionDescriptor get() =
        AINodeRequestConfigDescriptorIntrospection

    /**
     * Also backing-field-free; this marks the config as a Type kind.
     */
    override val typeKind get() = TypeKindEnum.Type

    /**
     * Feeds all six constructor properties to the builder in declaration order, including the
     * nested structured output. Any new property must be appended here too, or changing it will
     * not affect the id.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(model)
        builder.appendHash(webSearch)
        builder.appendHash(temperature)
        builder.appendHash(webSearchContextSize)
        builder.appendHash(reasoningEffort)
        builder.appendHash(structuredOutput)
    }
}
