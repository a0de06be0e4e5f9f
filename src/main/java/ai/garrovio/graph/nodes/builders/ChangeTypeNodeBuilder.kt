/*
 * Configures a ChangeTypeNode (fields to convert, target type, time-zone and formatting options)
 * and builds a new node one version above the base. Conversion lists come from a small builder
 * DSL: buildFieldsToConvert opens a list, and each addFieldsToConvert call inside it appends one
 * built Conversion.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.graph.nodes.ChangeTypeNode
import ai.garrovio.graph.nodes.introspection.ChangeTypeNodeIntrospection
import ai.garrovio.graph.types.Conversion
import ai.garrovio.graph.types.ConversionBuilder
import ai.garrovio.graph.types.ConversionIntrospection
import ai.garrovio.types.graph.expression.FieldType

@ElementBuilderMarker
class ChangeTypeNodeBuilder(node: ChangeTypeNode) : FollowUpNodeBuilder<ChangeTypeNode>(node, ChangeTypeNodeIntrospection) {
    var fieldsToConvert by TPropertyDelegate<List<Conversion>>()
    var targetType by TPropertyDelegate<FieldType>()
    var containsTZ by TPropertyDelegate<Boolean>()
    var formattingParameter by TPropertyDelegate<FormattingExpression>()
    var customFormatting by TPropertyDelegate<Boolean>()

    /**
     * Replaces fieldsToConvert with the finished list, so an empty body clears it rather than
     * keeping earlier entries.
     */
    inline fun buildFieldsToConvert(body: MutableList<Conversion>.() -> Unit) {
        fieldsToConvert = buildList { body(this) }
    }

    /**
     * Each entry starts from ConversionIntrospection.defaultValue, so settings the body leaves
     * unset keep their defaults; as a member extension it is reachable only with this builder in
     * scope.
     */
    inline fun MutableList<Conversion>.addFieldsToConvert(body: ConversionBuilder.() -> Unit) {
        this +=
            ConversionBuilder(ConversionIntrospection.defaultValue).apply(body).build()
    }

    override fun newInstance(nodeIdSupplier: NodeIdSupplier): ChangeTypeNode = ChangeTypeNode(
        nodeIdSupplier.getNodeId(baseElement),
        baseElement.version + 1,
        name,
        x,
        y,
        nodeIdSupplier.getRefNodeId(groupNodeId),
        nodeIdSupplier.getRefNodeRef(inputNode),
        fieldsToConvert,
        targetType,
        containsTZ,
        formattingParameter,
        customFormatting,
    )
}
