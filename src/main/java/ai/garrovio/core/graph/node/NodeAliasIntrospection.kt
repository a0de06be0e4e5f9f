/*
 * Describes NodeAlias with two fields: nodeId, which has no UI texts, and alias, shown as Alias.
 * The default links the empty id under an empty alias, and values are edited through the generic
 * DataImageBuilder.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object NodeAliasIntrospection : TypeIntrospectionBase<NodeAlias>() {
    val nodeId = addField(NodeAlias::nodeId, NodeIdIntrospection)
    val alias = addField(NodeAlias::alias, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Alias"))
    override val defaultValue: NodeAlias = NodeAlias(NodeIdIntrospection.defaultValue, StringTypeIntrospection.defaultValue)
    override val properties = listOf(nodeId, alias)

    override fun createBuilder(value: NodeAlias) = DataImageBuilder(value, this)
}
