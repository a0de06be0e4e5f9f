/*
 * Describes ProjectionNodeReference for the introspection framework. Each field pairs its property
 * getter with the introspection of its value type, and the two descriptors, in declaration order,
 * form properties. The default value is assembled from the defaults of those same value
 * introspections, and createBuilder wraps an existing value in a ProjectionNodeReferenceBuilder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Type introspection for ProjectionNodeReference data class.
 */
object ProjectionNodeReferenceIntrospection : TypeIntrospectionBase<ProjectionNodeReference>() {

    val nodeId: PropertyIntrospection<ProjectionNodeReference, NodeId> = addField(
        ProjectionNodeReference::nodeId,
        NodeIdIntrospection,
        true,
        true,
    )

    /**
     * Column entries are described by JoinOutputColumnIntrospection through the list wrapper.
     */
    val projection: PropertyIntrospection<ProjectionNodeReference, List<JoinOutputColumn>> = addField(
        ProjectionNodeReference::projection,
        ListTypeIntrospection(JoinOutputColumnIntrospection),
        true,
        true,
    )

    /**
     * A second ListTypeIntrospection is created here, and only its defaultValue is read.
     */
    override val defaultValue = ProjectionNodeReference(
        NodeIdIntrospection.defaultValue,
        ListTypeIntrospection(JoinOutputColumnIntrospection).defaultValue,
    )

    override val properties = listOf(nodeId, projection)

    override fun createBuilder(value: ProjectionNodeReference): ProjectionNodeReferenceBuilder =
        ProjectionNodeReferenceBuilder(value)
}
