/*
 * Keeps an aggregation invocation's function consistent with the type of the column it references.
 * fillAggregationInvocation finds the invocation at a path inside the node and resolves the
 * referenced column through the compiled graph. It keeps the current function when its UI flags
 * allow that column type, and otherwise writes a type-based default through the transaction. The
 * helpers are private to the interface, so only this method uses them.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.Node
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declarations.getObjectByPath
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.types.AggregationInvocation
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.pointers.PathIdentity

interface NodeWithAggregations: Node {
    fun <T: NodeWithAggregations> T.fillAggregationInvocation(transaction: GraphTransaction, columnReferenceExpression: ColumnReferenceExpression, elementPath: PathIdentity, compiledGraph: CompiledGraph): T {
        // The receiver comes back unchanged when the path holds no object or that object is not an
        // aggregation invocation.
        val aggregation = getObjectByPath(elementPath, this) ?: return this
        val aggregationValue = aggregation.value as? AggregationInvocation ?: return this
        val aggregationField = compiledGraph.resolveColumnExpression(elementPath, columnReferenceExpression)
        // A function that fits the resolved column type is kept; a null type from an unresolved
        // column falls to the any-type check.
        if (isActualAggregationKind(aggregationValue.aggregationFunction, aggregationField?.type)) {
            return this
        }
        // Otherwise the replacement goes through the transaction, e.g. a kind flagged only for
        // strings on an Integer column becomes Sum.
        return transaction.setNodeProperty(
            elementPath.appendProperty(aggregationValue.introspectionDescriptor.aggregationFunction.identity),
            aggregationKindForType(aggregationField?.type)
        ) as T
    }

    /**
     * Each type accepts kinds flagged for it or for any type: Integer and Float the number kinds,
     * Boolean the boolean kinds, String and date or time types theirs. Other or unresolved types
     * accept only any-type kinds.
     */
    private fun isActualAggregationKind(kind: AggregationKind, fieldType: FieldType?): Boolean {
        return when(fieldType) {
            PrimitiveType.String -> kind.isFlagged(Property.stringKind)
            PrimitiveType.Integer, PrimitiveType.Float -> kind.isFlagged(Property.numberKind)
            PrimitiveType.Boolean -> kind.isFlagged(Property.booleanKind)
            PrimitiveType.DateTime, PrimitiveType.Date, PrimitiveType.Time -> kind.isFlagged(Property.dateTimeKind)
            else -> kind.uiProperties[Property.anyKind] as Boolean
        }
    }

    /** True when the kind is flagged for [typeKind] or for any type. */
    private fun AggregationKind.isFlagged(typeKind: Property): Boolean =
        (uiProperties[typeKind] as Boolean) || (uiProperties[Property.anyKind] as Boolean)

    /**
     * Number columns default to Sum; every other type, including an unresolved one, defaults to
     * Count.
     */
    private fun aggregationKindForType(fieldType: FieldType?): AggregationKind {
        return when(fieldType) {
            PrimitiveType.Integer, PrimitiveType.Float -> AggregationKind.Sum
            else -> AggregationKind.Count
        }
    }
}
