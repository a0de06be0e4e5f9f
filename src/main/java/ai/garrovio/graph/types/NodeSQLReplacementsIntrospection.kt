/*
 * Singleton descriptor for NodeSQLReplacements. It registers one field per property, paired with
 * the introspector for that property's type, and lists those fields in declaration order. It also
 * supplies a default value and creates builders seeded from a given record.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

object NodeSQLReplacementsIntrospection : TypeIntrospectionBase<NodeSQLReplacements>() {

    val nodeId = addField(NodeSQLReplacements::nodeId, NodeIdIntrospection)
    val nodeSystemName = addField(NodeSQLReplacements::nodeSystemName, StringTypeIntrospection)
    /**
     * Wraps the element descriptor in ListTypeIntrospection to describe a list of
     * SQLColumnReplacementType.
     */
    val columnReplacements = addField(
        NodeSQLReplacements::columnReplacements,
        ListTypeIntrospection(SQLColumnReplacementTypeIntrospection)
    )

    /**
     * The default combines the id and string introspectors' own defaults with an empty replacement
     * list.
     */
    override val defaultValue: NodeSQLReplacements = NodeSQLReplacements(
        nodeId = NodeIdIntrospection.defaultValue,
        nodeSystemName = StringTypeIntrospection.defaultValue,
        columnReplacements = emptyList()
    )

    override val properties: List<PropertyIntrospection<NodeSQLReplacements, Any?>> =
        listOf(nodeId, nodeSystemName, columnReplacements)

    /**
     * The builder starts from the passed value, so an untouched builder builds back that same
     * value.
     */
    override fun createBuilder(value: NodeSQLReplacements): NodeSQLReplacementsBuilder =
        NodeSQLReplacementsBuilder(value)
}
