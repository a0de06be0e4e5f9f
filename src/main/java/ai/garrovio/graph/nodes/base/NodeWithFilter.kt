/*
 * Keeps a filter condition's kind consistent with the type of the column it tests. The fit check
 * maps the column's primitive type to a Boolean flag in the kind's uiProperties, and a kind that
 * fails it is replaced by a per-type default. The extension functions write column references,
 * compare values and kinds through property paths in a GraphTransaction. They return the value of
 * the last write cast to the receiver type, so callers should keep the returned node rather than
 * the receiver. initializeAdditionalFormulaElement seeds a newly appended condition group with the
 * column used by the group before it.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.Node
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declarations.getObjectByPath
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.types.filter.AdditionalFilterFunctionCall
import ai.garrovio.graph.types.filter.ConditionGroup
import ai.garrovio.graph.types.filter.FilterFormula
import ai.garrovio.graph.types.filter.FilterFunctionCall
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.pointers.PathIdentity

interface NodeWithFilter : Node {
    /**
     * Keeps the given kind when its flag for the type is set, otherwise picks the default; for
     * example, a kind not flagged for numbers on an Integer column becomes EQ, unless this node is
     * a FilterNode.
     */
    fun fillDefaultFilterKind(
        kind: FilterKind,
        fieldType: FieldType?
    ): FilterKind {
        if (isActualFilterKind(kind, fieldType)) {
            return kind
        }
        return filterKindForType(fieldType)
    }

    @Suppress("IntroduceWhenSubject")
    private fun isActualFilterKind(
        filterKind: FilterKind,
        columnType: FieldType?
    ) = when {
        // Integer and Float share numberKind, while Date, Time and DateTime share dateTimeKind; a
        // null or any other type is checked against anyKind.
        columnType == PrimitiveType.String -> filterKind.uiProperties[Property.stringKind] as Boolean
        columnType == PrimitiveType.Integer -> filterKind.uiProperties[Property.numberKind] as Boolean
        columnType == PrimitiveType.Float -> filterKind.uiProperties[Property.numberKind] as Boolean
        columnType == PrimitiveType.Boolean -> filterKind.uiProperties[Property.booleanKind] as Boolean
        columnType == PrimitiveType.DateTime -> filterKind.uiProperties[Property.dateTimeKind] as Boolean
        columnType == PrimitiveType.Date -> filterKind.uiProperties[Property.dateTimeKind] as Boolean
        columnType == PrimitiveType.Time -> filterKind.uiProperties[Property.dateTimeKind] as Boolean
        else -> filterKind.uiProperties[Property.anyKind] as Boolean
    }

    // Filter nodes always default to NotMissing, regardless of the column type
    private fun filterKindForType(columnType: FieldType?) = when {
        this is FilterNode -> FilterKind.NotMissing
        // Only String, Integer and Float get a specific default, and Boolean, date and time, other
        // or unresolved types fall to NotMissing.
        columnType == PrimitiveType.String -> FilterKind.StringContains
        columnType == PrimitiveType.Integer -> FilterKind.EQ
        columnType == PrimitiveType.Float -> FilterKind.EQ
        else -> FilterKind.NotMissing
    }

    /**
     * Resets a condition whose kind does not fit its column's type by clearing both compare values
     * and writing the default kind.
     */
    fun <T : NodeWithFilter> T.initializeFormulaCondition(
        transaction: GraphTransaction,
        columnExpression: ColumnReferenceExpression,
        elementPath: PathIdentity,
        compiledGraph: CompiledGraph
    ): T {
        // If nothing exists at elementPath, or the kind already fits, the receiver is returned
        // with no writes.
        val element = getObjectByPath(elementPath, this) ?: return this
        val filterCall = element.value as FilterFunctionCall
        // The column is resolved relative to this node's path, and a null result is checked like
        // an unknown type, against anyKind.
        val fieldType: CompiledField? = compiledGraph.resolveColumnExpression(id.path, columnExpression)
        if (isActualFilterKind(filterCall.filterFunction, fieldType?.type)) return this
        val filterKindPath = elementPath.appendProperty(filterCall.introspectionDescriptor.filterFunction.identity)
        val stringValuePath = elementPath.appendProperty(filterCall.introspectionDescriptor.stringValueToCompare.identity)
        val secondStringValuePath = elementPath.appendProperty(filterCall.introspectionDescriptor.additionalStringValueToCompare.identity)
        // Both compare values are cleared before the kind changes, and the caller gets the result
        // of the kind write, the last of the three.
        transaction.setNodeProperty<Node>(stringValuePath, "")
        transaction.setNodeProperty<Node>(secondStringValuePath, "")
        return transaction.setNodeProperty(filterKindPath, filterKindForType(fieldType?.type)) as T
    }

    /**
     * Writes the column into the condition's column slot, then replaces the kind only if it does
     * not fit the new column's type.
     */
    fun <T : NodeWithFilter> T.fillFormulaElement(
        transaction: GraphTransaction,
        filterElement: FilterFunctionCall,
        columnExpression: ColumnReferenceExpression,
        elementPath: PathIdentity,
        compiledGraph: CompiledGraph
    ): T {
        val pathToElement = elementPath.appendProperty(filterElement.introspectionDescriptor.columnToProcess.identity)
        val node = transaction.setNodeProperty(pathToElement, columnExpression) as NodeWithFilter
        val fieldType: CompiledField? = compiledGraph.resolveColumnExpression(id.path, columnExpression)
        // When the kind fits, the node returned by the column write is handed back.
        if (isActualFilterKind(filterElement.filterFunction, fieldType?.type)) return node as T
        val filterKindPath = elementPath.appendProperty(filterElement.introspectionDescriptor.filterFunction.identity)
        return transaction.setNodeProperty(filterKindPath, filterKindForType(fieldType?.type)) as T
    }

    /**
     * Takes the column of the group's last condition, which is the first element when there are no
     * additional elements.
     */
    private fun lastColumnReference(formula: ConditionGroup): ColumnReferenceExpression {
        return if (formula.additionalElements.isEmpty()) {
            formula.firstElement.columnToProcess
        } else {
            formula.additionalElements.last().element.columnToProcess
        }
    }

    /**
     * The last additional group takes the column of the second-to-last group when one exists and
     * has a set column, otherwise the column of the formula's first group. For example, with three
     * additional groups, group 2 is seeded from group 1.
     */
    fun <T : NodeWithFilter> T.initializeAdditionalFormulaElement(
        transaction: GraphTransaction,
        formula: FilterFormula,
        elementPath: PathIdentity,
        compiledGraph: CompiledGraph
    ): T {
        if (formula.additionalElements.size > 1) {
            val penultimateColumn = lastColumnReference(
                formula.additionalElements[formula.additionalElements.lastIndex - 1].newElement
            )
            // A default column reference counts as unset, so the code falls back to the first
            // group.
            if (penultimateColumn != ColumnReferenceExpressionIntrospection.defaultValue) {
                val groupToFill = formula.additionalElements.last().newElement
                return fillFormulaElement(
                    transaction,
                    groupToFill.firstElement,
                    penultimateColumn,
                    elementPath.appendProperty(groupToFill.introspectionDescriptor.firstElement.identity),
                    compiledGraph
                )
            }
        }
        val firstElementColumn = lastColumnReference(formula.newFirstElement)
        if (firstElementColumn != ColumnReferenceExpressionIntrospection.defaultValue) {
            val groupToFill = formula.additionalElements.last().newElement
            return fillFormulaElement(
                transaction,
                groupToFill.firstElement,
                firstElementColumn,
                elementPath.appendProperty(groupToFill.introspectionDescriptor.firstElement.identity),
                compiledGraph
            )
        }
        // Neither source has a set column, so nothing is written.
        return this
    }
}
