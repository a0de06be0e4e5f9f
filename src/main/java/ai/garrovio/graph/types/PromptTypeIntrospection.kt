/*
 * Describes PromptType for the introspection framework: its single expression field is registered
 * against the string introspection, the default wraps the string default, and createBuilder hands
 * values to PromptTypeBuilder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

/**
 * Type introspection for PromptType data class.
 */
object PromptTypeIntrospection : TypeIntrospectionBase<PromptType>() {

    val expression: PropertyIntrospection<PromptType, String> = addField(
        PromptType::expression,
        StringTypeIntrospection,
        false,
    )

    override val defaultValue = PromptType(StringTypeIntrospection.defaultValue)

    /**
     * Must stay below the field declaration, because object properties initialize top to bottom
     * and expression would otherwise still be null here.
     */
    override val properties = listOf(expression)

    override fun createBuilder(value: PromptType): PromptTypeBuilder = PromptTypeBuilder(value)
}
