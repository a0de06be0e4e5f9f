/*
 * Holds a query's SQL in two forms, internal and displayed, together with per-node replacements
 * and a flag for whether it is up to date. It points to SQLTypeIntrospection as its descriptor and
 * reports its kind as a plain type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("SQLType")
data class SQLType(
    val internalSQL: String,
    val displayedSQL: String,
    val replacements: List<NodeSQLReplacements>,
    val isUpToDate: Boolean,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: SQLTypeIntrospection
        get() = SQLTypeIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
