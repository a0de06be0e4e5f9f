/*
 * Makes NodeId a primitive introspected type. Its type check is inherited from
 * PrimitiveTypeIntrospection and compares a value against the class of the default id.
 */
package ai.garrovio.core.graph.introspection.node

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/** A node id; the default is the empty id (no node). */
data object NodeIdIntrospection : PrimitiveTypeIntrospection<NodeId> {
    override val defaultValue: NodeId = NodeId.empty
}
