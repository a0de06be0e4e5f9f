/*
 * Builds the graph model's value objects from plain arguments, so callers never need the
 * constructors of the many types imported here. Most factories fill omitted arguments from each
 * type's introspection default, so a bare call matches what the editor treats as the default
 * value. Flow settings start from the mutable defaultFlowSettings, which createFlowSettings,
 * emptyResolveContext and the one-time emptyCompiledGraph all read. makeReverseChangeSet is the
 * only method with real logic: it turns a TransactionChangeSet into the one that undoes it.
 * createSliceWithDeletedColumnById is the only factory that derives a new graph node from an
 * existing compiled node.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.api.PathType
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.FilteringValue
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryProperty
import ai.garrovio.expressions.functions.emptyFunctionDeclarationProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.expressions.resolve.EmptyResolveContext
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.compileGraph
import ai.garrovio.graph.enums.introspection.AggregationKindIntrospection
import ai.garrovio.graph.enums.introspection.FilterKindIntrospection
import ai.garrovio.graph.enums.introspection.JoinKindIntrospection
import ai.garrovio.graph.enums.introspection.SortKindIntrospection
import ai.garrovio.graph.flow.GraphMetaMemory
import ai.garrovio.graph.nodes.builders.SliceFieldsNodeBuilder
import ai.garrovio.graph.nodes.introspection.SliceFieldsNodeIntrospection
import ai.garrovio.graph.types.AggregationExpression
import ai.garrovio.graph.types.AggregationInvocation
import ai.garrovio.graph.types.AggregationInvocationIntrospection
import ai.garrovio.graph.types.AggregationType
import ai.garrovio.graph.types.AggregationTypeIntrospection
import ai.garrovio.graph.types.ColumnName
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.Conversion
import ai.garrovio.graph.types.FieldToGroupBy
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.types.GroupByColumnReference
import ai.garrovio.graph.types.GroupByColumnReferenceIntrospection
import ai.garrovio.graph.types.JoinNodeReference
import ai.garrovio.graph.types.JoiningColumnPair
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.graph.types.ProjectedField
import ai.garrovio.graph.types.ProjectionNodeReference
import ai.garrovio.graph.types.ProjectionNodeReferenceIntrospection
import ai.garrovio.graph.types.PromptType
import ai.garrovio.graph.types.filter.Condition
import ai.garrovio.graph.types.filter.ConditionGroup
import ai.garrovio.graph.types.filter.FilterFunctionCall
import ai.garrovio.graph.types.filter.FilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.SingleFilter
import ai.garrovio.graph.types.filter.SingleFilterIntrospection
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.tools.tools.idGenerator
import ai.garrovio.types.api.sources.DataSourceType
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.settings.flow.DefaultFlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettingsImpl
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryParameterId
import ai.garrovio.types.identifiers.FlowJobId
import ai.garrovio.types.identifiers.GraphMemoryId
import ai.garrovio.types.identifiers.JobRunId
import ai.garrovio.types.identifiers.NodeId

object ElementFactory {
    /**
     * Read on every createFlowSettings call, so reassigning it changes the settings of flow
     * settings and resolve contexts created afterwards. It must stay declared above
     * emptyCompiledGraph, because Kotlin runs object initializers in order and that graph reads
     * this value while it is built.
     */
    var defaultFlowSettings = DefaultFlowSettings.empty

    /**
     * Compiled once, when the object is first touched, using whatever defaultFlowSettings held at
     * that moment. Reassigning defaultFlowSettings later does not rebuild it. Every other input is
     * a fresh empty store, map or context, so the result does not depend on any graph the caller
     * has.
     */
    val emptyCompiledGraph: CompiledGraph = compileGraph(emptyFunctionDeclarationProvider,  createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), emptyMap(), 0, CommitContext(), { null })

    fun createConnectorId(id: String) = ConnectorId(id)

    fun createConnection(connectorId: ConnectorId, type: ConnectorType) = Connection(connectorId, type)

    /**
     * The empty-string default is passed on unchanged, and so is every other default expression
     * string below.
     */
    fun createColumnReferenceExpression(expression: String = "") = ColumnReferenceExpression(expression)

    /**
     * Goes through the fromColumnName helper rather than the raw constructor, so the string is a
     * column name and not an expression text.
     */
    fun createColumnReferenceExpressionFromColumnName(columnName: String) = ColumnReferenceExpression.fromColumnName(columnName)


    fun createBooleanExpression(expression: String = "") = BooleanExpression(expression)

    fun createValueExpression(expression: String = "") = ValueExpression(expression)

    fun createPrimitiveValueExpression(expression: String = "") = PrimitiveValueExpression(expression)

    /**
     * Like the previous method, this uses a named builder, fromExpression, instead of the
     * constructor.
     */
    fun createJsonPathExpression(expression: String = "") = JsonPathExpression.fromExpression(expression)

    fun createFormattingExpression(expression: String = "", timezoneIndex: Int = -1) = FormattingExpression(expression, timezoneIndex)

    fun createAggregationExpression(
        newColumnName: String = StringTypeIntrospection.defaultValue,
        aggregation: AggregationType = AggregationTypeIntrospection.defaultValue,
    ) = AggregationExpression(newColumnName, aggregation)

    /**
     * The constructor takes the display text first and the raw value second. A missing display
     * text falls back to the value, so createFilteringValue("us", null) yields
     * FilteringValue("us", "us").
     */
    fun createFilteringValue(value: String, displayValue: String?) = FilteringValue(displayValue ?: value, value)

    /**
     * A new FlowSettingsImpl wrapping the current defaultFlowSettings each call, so two calls
     * never return the same instance.
     */
    fun createFlowSettings(): FlowSettings = FlowSettingsImpl(defaultFlowSettings)

    /**
     * Starts with the empty memory id and no entries.
     */
    fun createGraphMetaMemory() = GraphMetaMemory(GraphMemoryId.emptyGraphMemoryId, emptyMap())

    /**
     * Nodes are keyed by their id through associateBy. If two nodes share an id, the later one in
     * the list silently replaces the earlier, so [a(id=1), b(id=1)] keeps only b. Each declaration
     * gets its own fresh CommitContext.
     */
    fun createGraphDeclaration(
        nodes: List<Node> = emptyList(),
        draftNodes: Map<NodeId, DraftNode> = emptyMap(),
        ) = GraphDeclaration(nodes.associateBy { it.id }, draftNodes, CommitContext())

    /**
     * Builds the change set that undoes the given one: added nodes are deleted, deleted nodes come
     * back with the draft they had. Calling it twice flips isReversed back to its first value.
     */
    fun makeReverseChangeSet(changeSet: TransactionChangeSet): TransactionChangeSet {
        // Added and deleted sets simply trade places. For example, addedNodes [A] and deletedNodes
        // [B] with isReversed false become deletedNodes [A], addedNodes [B] and isReversed true.
        return TransactionChangeSet(
            deletedNodes = changeSet.addedNodes,
            modifiedNodes = buildList {
                // A modification whose two nodes are equal is dropped here, since undoing it would
                // change nothing. Every other modification is re-added with its first two
                // components swapped and the same draft, so the node's state before the commit
                // becomes the target state.
                changeSet.modifiedNodes
                    .filter { (original, new) -> new != original }
                    .forEach { (original, new, draft) ->
                        add(ModifiedNode(new, original, draft))
                    }
                // An applied node flagged appliedOriginal turns into a modification whose before
                // and after are the same node, keeping its draft. Applied nodes without the flag
                // leave no trace in the reversed modifiedNodes.
                changeSet.appliedNodes
                    .filter { it.appliedOriginal }
                    .forEach { (node, draft) ->
                        add(ModifiedNode(node, node, draft))
                    }
            },
            // A reversed commit restores each recorded draft; a node deleted with no draft comes
            // back applied.
            addedNodes = changeSet.deletedNodes,
            appliedNodes = buildList {
                // Each modification with no draft is also recorded as applied, using its first
                // node. The flag is true only when both nodes were equal, and those are exactly
                // the entries the modifiedNodes filter above dropped.
                changeSet.modifiedNodes.filter { it.draftBefore == null }
                    .forEach {
                        // After the filter above, the draft passed here is always null.
                        add(AppliedNode(it.original, it.draftBefore, it.original == it.node))
                    }
                // Each deleted node that had no draft is recorded as applied with the flag false.
                // Deleted nodes that had a draft appear only in addedNodes.
                changeSet.deletedNodes.filter { it.draftBefore == null }
                    .forEach {
                        add(AppliedNode(it.node, it.draftBefore, false))
                    }
            },
            isReversed = !changeSet.isReversed,
        )
    }

    fun createXYPosition(x: Int, y: Int) = XYPosition(x, y)

    fun createNodeId(id: String) = NodeId(id)

    fun createFlowJobId(id: String) = FlowJobId(id)

    fun createJobRunId(id: String) = JobRunId(id)

    /**
     * The id text comes from the shared idGenerator, so each call asks it for a new value.
     */
    fun generateNodeId() = NodeId(idGenerator.generateId())

    /**
     * When no settings are given, it falls back to fresh settings built from defaultFlowSettings
     * as they stand at call time.
     */
    fun emptyResolveContext(
        flowSettings: FlowSettings? = null,
    ) = EmptyResolveContext(flowSettings ?: createFlowSettings())


    /**
     * Builds a slice node with a newly generated id whose input is the given node. Every provided
     * field is kept, in the node's order. Only the field whose id equals columnId is marked
     * deleted, and if no field matches, nothing is deleted. Fields are matched by id but written
     * into the slice by name. For example, fields (id1, "a") and (id2, "b") with columnId id2 give
     * slices "a" kept and "b" deleted.
     */
    fun createSliceWithDeletedColumnById(
        declaredNode: CompiledNode,
        columnId: String,
    ) = SliceFieldsNodeBuilder(SliceFieldsNodeIntrospection.createNode(generateNodeId())).also { builder ->
        builder.inputNode = NodeReference(declaredNode.id)
        // Every slice entry takes the default rename values from createProjectedField, so no
        // column is renamed.
        builder.projectedFieldsSlice = declaredNode.providedFields.map { f ->
            if (f.id == columnId) {
                createProjectedField(f.name, isDeleted = true)
            } else {
                createProjectedField(f.name)
            }
        }
    }.build()


    fun createFieldToSortBy(
        sourceColumn: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        sortKind: SortKind = SortKindIntrospection.defaultValue,
    ) = FieldToSortBy(sourceColumn, sortKind)


    fun createSingleFilter(
        formula: FilterFunctionCall = FilterFunctionCallIntrospection.defaultValue,
        expression: BooleanExpression = BooleanExpressionIntrospection.defaultValue,
        customFormula: Boolean = BooleanTypeIntrospection.defaultValue,
    ) = SingleFilter(formula, expression, customFormula)


    fun createCondition(
        condition: SingleFilter = SingleFilterIntrospection.defaultValue,
        result: ValueExpression = ValueExpressionIntrospection.defaultValue,
    ) = Condition(condition, result)


    fun createAggregationInvocation(
        columnToProcess: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        aggregationFunction: AggregationKind = AggregationKindIntrospection.defaultValue,
    ) = AggregationInvocation(columnToProcess, aggregationFunction)


    fun createFilterFunctionCall(
        columnToProcess: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        filterFunction: FilterKind = FilterKindIntrospection.defaultValue,
        stringValueToCompare: String = StringTypeIntrospection.defaultValue,
    ) = FilterFunctionCall(columnToProcess, filterFunction, stringValueToCompare)


    /**
     * Uses the same defaults as createFilterFunctionCall, but wraps the resulting call in a
     * ConditionGroup, so the caller gets a group with that one call in it.
     */
    fun createFilterElement(
        columnToProcess: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        filterFunction: FilterKind = FilterKindIntrospection.defaultValue,
        stringValueToCompare: String = StringTypeIntrospection.defaultValue,
    ) = ConditionGroup(FilterFunctionCall(columnToProcess, filterFunction, stringValueToCompare))


    fun createProjectedField(
        oldName: String = StringTypeIntrospection.defaultValue,
        isNewNameSet: Boolean = BooleanTypeIntrospection.defaultValue,
        newName: String = StringTypeIntrospection.defaultValue,
        isDeleted: Boolean = BooleanTypeIntrospection.defaultValue,
    ) = ProjectedField(oldName, isNewNameSet, newName, isDeleted)


    fun createNewColumn(
        newFieldName: String = StringTypeIntrospection.defaultValue,
        replacedField: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        overwrite: Boolean = BooleanTypeIntrospection.defaultValue,
        position: Int = IntTypeIntrospection.defaultValue,
    ) = NewColumn(newFieldName, replacedField, overwrite, position)


    fun createNewFieldRecord(
        newColumn: NewColumn = NewColumnIntrospection.defaultValue,
        expression: ValueExpression = ValueExpressionIntrospection.defaultValue,
    ) = NewFieldRecord(newColumn, expression)


    fun createConversion(
        fieldToConvert: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        targetType: FieldType = FieldTypeIntrospection.defaultValue,
    ) = Conversion(fieldToConvert, targetType)


    fun createJoiningColumnPair(
        mainNodeColumnReference: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        myColumnReference: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    ) = JoiningColumnPair(mainNodeColumnReference, myColumnReference)


    /**
     * The array is turned into a list with asList, which is a view backed by the array and not a
     * copy, so later writes to the array show through the list.
     */
    fun createJoinNodeReference(
        nodeReference: ProjectionNodeReference = ProjectionNodeReferenceIntrospection.defaultValue,
        kind: JoinKind = JoinKindIntrospection.defaultValue,
        joinColumns: Array<JoiningColumnPair> = emptyArray(),
    ) = JoinNodeReference(nodeReference, kind, joinColumns.asList())


    fun createAggregationType(
        aggregationInvocationType: AggregationInvocation = AggregationInvocationIntrospection.defaultValue,
        expression: ValueExpression = ValueExpressionIntrospection.defaultValue,
        customFormula: Boolean = BooleanTypeIntrospection.defaultValue,
    ) = AggregationType(aggregationInvocationType, expression, customFormula)


    fun createGroupByColumnReference(
        column: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        isTotals: Boolean = BooleanTypeIntrospection.defaultValue,
    ) = GroupByColumnReference(column, isTotals)


    fun createFieldToGroupBy(
        sourceColumn: GroupByColumnReference = GroupByColumnReferenceIntrospection.defaultValue,
        sortKind: SortKind = SortKindIntrospection.defaultValue,
    ) = FieldToGroupBy(sourceColumn, sortKind)


    /**
     * As in createJoinNodeReference, the result list is backed by the passed array.
     */
    fun createColumnToDivide(
        columnToProcess: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
        resultColumnNames: Array<ColumnName> = emptyArray(),
    ) = ColumnToDivide(columnToProcess, resultColumnNames.asList())

    fun createPromptType(expression: String = "") = PromptType(expression)

    fun createPathType(value: String = "") = PathType(value)

    /**
     * Delegates to ExtensionType's own conversion, so the mapping from source type to extension
     * lives there.
     */
    fun createExtensionTypeFromDataSourceType(dataSourceType: DataSourceType) = ExtensionType.createFromDataSourceType(dataSourceType)

    fun createEnrichmentProviderDescriptor(enrichmentProviderId: EnrichmentProviderId) = EnrichmentProviderDescriptor(enrichmentProviderId)

    fun createEnrichmentProviderId(id: String) = EnrichmentProviderId(id)

    fun createEnrichmentApiKeyDescriptor(id: EnrichmentApiKeyId, key: String) = EnrichmentApiKeyDescriptor(id, key)

    fun createEnrichmentProviderQueryParameterDescriptor(id: EnrichmentProviderQueryParameterId, useManualList: Boolean) = EnrichmentProviderQueryParameterDescriptor(id, useManualList)

    /**
     * The argument order changes on the way in: the constructor gets an empty string third, then
     * the description, and isSelected last.
     */
    fun createEnrichmentProviderQueryProperty(
        name: String,
        type: FieldType,
        isSelected: Boolean,
        description: String,
    ) = EnrichmentProviderQueryProperty(name, type, "", description, isSelected)
}
