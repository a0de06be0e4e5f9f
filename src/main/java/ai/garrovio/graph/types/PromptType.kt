/*
 * A serializable value holding one expression string under the serial name PromptType, which
 * reports PromptTypeIntrospection as its descriptor and always reports the Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("PromptType")
data class PromptType(
    public val expression: String,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: PromptTypeIntrospection get() = PromptTypeIntrospection

    override val typeKind: TypeKindEnum get() {
        return TypeKindEnum.Type
    }
}
