/*
 * Registers NodeColumn's two fields with the introspection framework, each backed by its value
 * type's introspection. It also provides the builder factory, a default value and the property
 * list that generic code iterates.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection

object NodeColumnIntrospection : TypeIntrospectionBase<NodeColumn>() {

    val node: PropertyIntrospection<NodeColumn /* context */, NodeReference> = addField(NodeColumn::node,
            NodeReferenceIntrospection
    )
    val column: PropertyIntrospection<NodeColumn /* context */, FieldDeclaration> = addField(NodeColumn::column,
            FieldDeclarationIntrospection
    )

    /**
     * The builder starts from the given value, and NodeColumnBuilder.build returns that value
     * unchanged if nothing is edited.
     */
    override fun createBuilder(value: NodeColumn): NodeColumnBuilder {
        return NodeColumnBuilder(value)
    }

    /**
     * The default is assembled from the defaults of both field introspections, so it follows
     * whatever those return.
     */
    override val defaultValue: NodeColumn = NodeColumn(
            node = NodeReferenceIntrospection.defaultValue,
            column = FieldDeclarationIntrospection.defaultValue
    )

    /**
     * Order here follows declaration order, node then column.
     */
    override val properties: List<PropertyIntrospection<NodeColumn, Any?>> = listOf(
            node,column
    )
}
