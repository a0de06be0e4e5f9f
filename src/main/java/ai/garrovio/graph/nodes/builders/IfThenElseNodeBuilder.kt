package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.graph.nodes.IfThenElseNode
import ai.garrovio.graph.nodes.introspection.IfThenElseNodeIntrospection
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.filter.Condition
import ai.garrovio.graph.types.filter.ConditionBuilder
import ai.garrovio.graph.types.filter.ConditionIntrospection

/**
 * Builder for IfThenElseNode
 */
@ElementBuilderMarker
class IfThenElseNodeBuilder(node: IfThenElseNode) :
    FollowUpNodeBuilder<IfThenElseNode>(node, IfThenElseNodeIntrospection) {

    /** List of conditions to evaluate */
    var conditions by TPropertyDelegate<List<Condition>>()

    /** Default value to use when no conditions match */
    var defaultResult by TPropertyDelegate<ValueExpression>()

    /** The new column to add as a result */
    var newColumn by TPropertyDelegate<NewColumn>()

    /**
     * Builds the conditions list using the specified builder block.
     */
    inline fun buildConditions(body: MutableList<Condition>.() -> Unit) {
        // Replaces the whole list: conditions set before, or by an earlier call, are discarded,
        // and an empty block leaves an empty list.
        conditions = buildList { body(this) }
    }

    /**
     * Adds a condition to the list using a ConditionBuilder.
     */
    inline fun MutableList<Condition>.addCondition(body: ConditionBuilder.() -> Unit) {
        // Each condition starts from ConditionIntrospection.defaultValue, not from an existing
        // entry, and is appended, so conditions keep the order they were added in.
        add(ConditionBuilder(ConditionIntrospection.defaultValue).apply(body).build())
    }

    /**
     * Conditions, defaultResult and newColumn go on unchanged; only ids pass through
     * nodeIdSupplier.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): IfThenElseNode =
        IfThenElseNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            conditions = conditions,
            defaultResult = defaultResult,
            newColumn = newColumn
        )
}
