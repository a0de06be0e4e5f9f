/*
 * Describes SQLColumnReplacementType to the introspection system. Each of its three fields is
 * registered through addField with the introspection of that field's own type. The default
 * instance is assembled from those types' defaults, and createBuilder wraps a value in
 * SQLColumnReplacementTypeBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object SQLColumnReplacementTypeIntrospection : TypeIntrospectionBase<SQLColumnReplacementType>() {
  val inputNode = addField(SQLColumnReplacementType::inputNode, NodeIdIntrospection)

  val columnId = addField(SQLColumnReplacementType::columnId, StringTypeIntrospection)
  val replacement = addField(SQLColumnReplacementType::replacement, StringTypeIntrospection)

  override val defaultValue = SQLColumnReplacementType(
    inputNode = NodeIdIntrospection.defaultValue,
    columnId = StringTypeIntrospection.defaultValue,
    replacement = StringTypeIntrospection.defaultValue
  )

  /**
   * Lists the three fields registered above, in the order they are declared.
   */
  override val properties: List<PropertyIntrospection<SQLColumnReplacementType, Any>> = listOf(
    inputNode,
    columnId,
    replacement
  )

  override fun createBuilder(value: SQLColumnReplacementType) = SQLColumnReplacementTypeBuilder(value)
}
