/*
 * Holds a reference to a projection node together with a join kind and the column pairs to join
 * on. It is serializable under a fixed name and reports its introspection descriptor and type
 * kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays "JoinNodeReference" even if the class is moved or renamed.
 */
@Serializable
@SerialName("JoinNodeReference")
data class JoinNodeReference(
    val nodeReference: ProjectionNodeReference,
    val kind: JoinKind,
    val joinColumns: List<JoiningColumnPair>
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Each call returns the same singleton descriptor.
     */
    override val introspectionDescriptor: JoinNodeReferenceIntrospection
        get() = JoinNodeReferenceIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
