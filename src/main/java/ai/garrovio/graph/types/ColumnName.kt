/*
 * Serializable value type holding one column name string, which reports the shared
 * ColumnNameIntrospection descriptor and a Type kind so generic introspection code can handle it.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ColumnName")
data class ColumnName(
    val name: String,
) : SupportsIntrospection, TypeKindProvider {

    /**
     * A getter returning the singleton object, so every instance reports the same descriptor.
     */
    override val introspectionDescriptor: ColumnNameIntrospection get() = ColumnNameIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
