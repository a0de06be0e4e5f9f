/*
 * Collects the introspection descriptors for graph node types and the value types those nodes use,
 * and serves them from one object. `nodes` maps each node descriptor's typeId to the descriptor,
 * and `nodeSerializers` builds a kotlinx.serialization module so that Node subclasses can be
 * encoded and decoded polymorphically. Both are built lazily on first access. initNodeOnboarding
 * writes an onboarding into every descriptor in `nodes`; when the empty source node is matched, it
 * also writes one into the source-node variants held in a separate private list. It mutates shared
 * singletons, so it has to run before any code reads those onboardings. The remaining properties
 * are getters that return the same singleton descriptors under shorter names.
 */
package ai.garrovio.graph.introspection.base

import ai.garrovio.core.graph.dataimage.EmptyDataImageIntrospection
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.DoubleTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.introspection.type.field.SelectedFieldIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeAliasIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.api.ApiHeaderPairIntrospection
import ai.garrovio.core.graph.node.api.PathTypeIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyIntrospection
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderIdIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryIdIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.FormattingExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.graph.enums.introspection.AggregationKindIntrospection
import ai.garrovio.graph.enums.introspection.ClusteringOptionIntrospection
import ai.garrovio.graph.enums.introspection.EscapeSymbolKindIntrospection
import ai.garrovio.graph.enums.introspection.FilterModeIntrospection
import ai.garrovio.graph.enums.introspection.GroupColorIntrospection
import ai.garrovio.graph.enums.introspection.NestKindIntrospection
import ai.garrovio.graph.enums.introspection.NoteColorIntrospection
import ai.garrovio.graph.enums.introspection.PivotKindIntrospection
import ai.garrovio.graph.enums.introspection.SaveOptionIntrospection
import ai.garrovio.graph.enums.introspection.SeparatorKindIntrospection
import ai.garrovio.graph.enums.introspection.TableInfoIntrospection
import ai.garrovio.graph.enums.introspection.UnnestKindIntrospection
import ai.garrovio.graph.nodes.APISearchNode
import ai.garrovio.graph.nodes.APITableNode
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.ChangeTypeNode
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.CountMatchesNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.graph.nodes.ExternalAPINode
import ai.garrovio.graph.nodes.ExtractNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.nodes.IfThenElseNode
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.nodes.MagicColumnNode
import ai.garrovio.graph.nodes.MagicTransformNode
import ai.garrovio.graph.nodes.MaterializedNode
import ai.garrovio.graph.nodes.NativeSQLNode
import ai.garrovio.graph.nodes.NestNode
import ai.garrovio.graph.nodes.NotesNode
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.RemoveDuplicatesNode
import ai.garrovio.graph.nodes.ReplaceNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.nodes.SortNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.nodes.SplitNode
import ai.garrovio.graph.nodes.StandardizeNode
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.graph.nodes.UnnestNode
import ai.garrovio.graph.nodes.UnpivotNode
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.graph.nodes.introspection.APISearchNodeIntrospection
import ai.garrovio.graph.nodes.introspection.APITableNodeIntrospection
import ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ChangeTypeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ChartNodeIntrospection
import ai.garrovio.graph.nodes.introspection.CountMatchesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.DestinationNodeIntrospection
import ai.garrovio.graph.nodes.introspection.EditableSourceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.EnrichmentNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ExternalAPINodeIntrospection
import ai.garrovio.graph.nodes.introspection.ExtractNodeIntrospection
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.graph.nodes.introspection.GroupByNodeIntrospection
import ai.garrovio.graph.nodes.introspection.GroupNodeIntrospection
import ai.garrovio.graph.nodes.introspection.IfThenElseNodeIntrospection
import ai.garrovio.graph.nodes.introspection.JoinNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MagicColumnNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MagicTransformNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MaterializedNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NativeSQLNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NestNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NotesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.PivotNodeIntrospection
import ai.garrovio.graph.nodes.introspection.RecipeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.RemoveDuplicatesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ReplaceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SliceFieldsNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SortNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SourceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeEmptyIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalEmptyFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalCsvFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalXlsFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalUnknownFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncEmptyFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncCsvFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncXlsFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithSyncUnknownFileIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithDatabaseIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithDriveItemIntrospection
import ai.garrovio.graph.nodes.introspection.SplitNodeIntrospection
import ai.garrovio.graph.nodes.introspection.StandardizeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SubflowNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnionNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnnestNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnpivotNodeIntrospection
import ai.garrovio.graph.nodes.introspection.WindowExpressionNodeIntrospection
import ai.garrovio.graph.types.AggregationExpressionIntrospection
import ai.garrovio.graph.types.AggregationInvocationIntrospection
import ai.garrovio.graph.types.AggregationTypeIntrospection
import ai.garrovio.graph.types.ChartAggregationIntrospection
import ai.garrovio.graph.types.ChartColorIntrospection
import ai.garrovio.graph.types.ColumnNameIntrospection
import ai.garrovio.graph.types.ColumnToDivideIntrospection
import ai.garrovio.graph.types.ColumnValuesIntrospection
import ai.garrovio.graph.types.ConversionIntrospection
import ai.garrovio.graph.types.DestinationFileTypeIntrospection
import ai.garrovio.graph.types.DictionaryEntryTypeIntrospection
import ai.garrovio.graph.types.DictionaryTypeIntrospection
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.FieldToGroupByIntrospection
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.graph.types.GroupByColumnReferenceIntrospection
import ai.garrovio.graph.types.InternalNewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.types.JoinNodeReferenceIntrospection
import ai.garrovio.graph.types.JoinOutputColumnIntrospection
import ai.garrovio.graph.types.JoiningColumnPairIntrospection
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.NewFieldRecordIntrospection
import ai.garrovio.graph.types.NewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.types.ProjectedFieldIntrospection
import ai.garrovio.graph.types.ProjectionNodeReferenceIntrospection
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.graph.types.RowsWindowIntrospection
import ai.garrovio.graph.types.SplitOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection
import ai.garrovio.graph.types.filter.AdditionalFilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.ConditionGroupIntrospection
import ai.garrovio.graph.types.filter.ConditionIntrospection
import ai.garrovio.graph.types.filter.FilterAdditionalElementIntrospection
import ai.garrovio.graph.types.filter.FilterFormulaIntrospection
import ai.garrovio.graph.types.filter.FilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.graph.types.filter.SingleFilterIntrospection
import ai.garrovio.types.onboarding.NodeOnboarding

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * Holds no mutable state of its own; the only writes reach the nodeOnboarding property of the
 * descriptors, through initNodeOnboarding.
 */
object IntrospectionRoot {
    /**
     * As a const val, this string is inlined into every caller at compile time, so code compiled
     * against an older value keeps that value until it is recompiled.
     */
    const val versionHash = "TO74VBgQ25aNmMIFP6iNDoc9Pk2C5qbBLEM93S9uG80="

    /**
     * These source-node variants are kept out of `nodes`, so a lookup by typeId never returns one
     * of them. They get an onboarding only through the empty-source-node branch in
     * initNodeOnboarding, which is the only place they are assigned. `lazy` defers building the
     * list until that branch first runs.
     */
    private val sourceNodeIntrospections: List<SourceNodeIntrospection> by lazy {
        listOf(
            sourceNodeWithLocalEmptyFileIntrospection,
            sourceNodeWithLocalCsvFileIntrospection,
            sourceNodeWithLocalXlsFileIntrospection,
            sourceNodeWithLocalUnknownFileIntrospection,
            sourceNodeWithSyncEmptyFileIntrospection,
            sourceNodeWithSyncCsvFileIntrospection,
            sourceNodeWithSyncXlsFileIntrospection,
            sourceNodeWithSyncUnknownFileIntrospection,
            sourceNodeWithDatabaseIntrospection,
            sourceNodeWithDriveItemIntrospection
        )
    }

    /**
     * associateBy keys each descriptor by its typeId. If two descriptors share a typeId, the later
     * one in the list replaces the earlier one without any error, so each entry needs a distinct
     * typeId. The resulting map keeps list order, so nodes.values is iterated in the order written
     * here. The source node is represented only by its empty variant.
     */
    val nodes: Map<String, NodeIntrospectionBase<*>> by lazy {
        listOf(
            sourceNodeEmptyIntrospection,
            EditableSourceNodeIntrospection,
            DestinationNodeIntrospection,
            SliceFieldsNodeIntrospection,
            AddExpressionFieldNodeIntrospection,
            ChangeTypeNodeIntrospection,
            ChartNodeIntrospection,
            FilterNodeIntrospection,
            IfThenElseNodeIntrospection,
            JoinNodeIntrospection,
            GroupByNodeIntrospection,
            CountMatchesNodeIntrospection,
            ExtractNodeIntrospection,
            GroupNodeIntrospection,
            RecipeNodeIntrospection,
            NotesNodeIntrospection,
            ReplaceNodeIntrospection,
            SplitNodeIntrospection,
            NestNodeIntrospection,
            PivotNodeIntrospection,
            RemoveDuplicatesNodeIntrospection,
            MaterializedNodeIntrospection,
            SubflowNodeIntrospection,
            SortNodeIntrospection,
            StandardizeNodeIntrospection,
            UnionNodeIntrospection,
            UnnestNodeIntrospection,
            UnpivotNodeIntrospection,
            WindowExpressionNodeIntrospection,
            ExternalAPINodeIntrospection,
            MagicColumnNodeIntrospection,
            MagicTransformNodeIntrospection,
            NativeSQLNodeIntrospection,
            EnrichmentNodeIntrospection,
            APITableNodeIntrospection,
            APISearchNodeIntrospection
        ).associateBy { it.typeId }
    }

    val nodeSerializers: SerializersModule by lazy {
        SerializersModule {
            // Node is the polymorphic base, so a serial name registered here must not collide with
            // the serial name of a different subclass; kotlinx.serialization rejects such a
            // collision when the module is built.
            polymorphic(Node::class) {
                subclass(SourceNode::class)
                subclass(EditableSourceNode::class)
                subclass(DestinationNode::class)
                subclass(SliceFieldsNode::class)
                subclass(AddExpressionFieldNode::class)
                subclass(ChangeTypeNode::class)
                subclass(ChartNode::class)
                subclass(FilterNode::class)
                subclass(IfThenElseNode::class)
                subclass(JoinNode::class)
                subclass(GroupByNode::class)
                subclass(CountMatchesNode::class)
                subclass(ExtractNode::class)
                subclass(GroupNode::class)
                subclass(RecipeNode::class)
                subclass(NotesNode::class)
                subclass(ReplaceNode::class)
                subclass(SplitNode::class)
                subclass(NestNode::class)
                subclass(PivotNode::class)
                subclass(RemoveDuplicatesNode::class)
                subclass(MagicColumnNode::class)
                subclass(MaterializedNode::class)
                subclass(SubflowNode::class)
                subclass(SortNode::class)
                subclass(StandardizeNode::class)
                subclass(UnionNode::class)
                subclass(UnnestNode::class)
                subclass(UnpivotNode::class)
                subclass(WindowExpressionNode::class)
                subclass(ExternalAPINode::class)
                subclass(MagicColumnNode::class)
                subclass(MagicTransformNode::class)
                subclass(NativeSQLNode::class)
                subclass(EnrichmentNode::class)
                subclass(APITableNode::class)
                subclass(APISearchNode::class)
            }
        }
    }

    /**
     * Returns null for an unknown typeId instead of throwing. initNodeOnboarding relies on this to
     * drop onboardings whose name matches no node.
     */
    private fun getByTypeId(typeId: String): NodeIntrospectionBase<*>? {
        return nodes[typeId]
    }

    /**
     * Afterwards, every descriptor in `nodes` holds a non-null onboarding: either the matching
     * entry or NodeOnboarding.DEFAULT. Calling it again reassigns all of them from the new list.
     * Example: given onboardings named after the filter node's typeId and one unknown name, the
     * filter node gets its entry, the unknown name is ignored, and every other node gets DEFAULT.
     * Reading `nodes` here forces the lazy map to be built if it is not built yet.
     */
    fun initNodeOnboarding(nodeOnboardings: List<NodeOnboarding>) {
        // A mutable copy, so that crossing off matched descriptors never alters the shared `nodes`
        // map. Whatever is left in it after matching marks the nodes that still need the default.
        val introspectionNodeWithoutOnboarding = nodes.values.toMutableSet()
        // An onboarding matches only when its name equals a typeId exactly. If two onboardings
        // carry the same name, both are applied in list order, so the later one is the value that
        // remains.
        nodeOnboardings.mapNotNull { nodeOnboarding -> getByTypeId(nodeOnboarding.name)?.let { it to nodeOnboarding } }
            .forEach { (nodeIntrospection, nodeOnboarding) ->
                nodeIntrospection.nodeOnboarding = nodeOnboarding
                // Removing a descriptor a second time, for a duplicate name, does nothing, so
                // duplicates cannot push a node into the default group.
                introspectionNodeWithoutOnboarding.remove(nodeIntrospection)
                // All source node variants share the onboarding of the empty source node
                if (nodeIntrospection == sourceNodeEmptyIntrospection) {
                    // Every variant receives the same NodeOnboarding instance as the empty source
                    // node, so a change to that object shows up in all of them.
                    sourceNodeIntrospections.forEach { it.nodeOnboarding = nodeOnboarding }
                }
            }

        // Runs only after matching is done, so DEFAULT reaches just the unmatched descriptors.
        // Running this first would still be overwritten by the matches, but the set would then
        // contain nothing useful.
        introspectionNodeWithoutOnboarding.forEach { nodeIntrospection ->
            nodeIntrospection.nodeOnboarding = NodeOnboarding.DEFAULT
        }
    }

    /**
     * Each of these getters has no backing field and returns the same singleton object on every
     * read. None of the value-type descriptors from here down to nodeId appear in `nodes`, so
     * initNodeOnboarding never sets an onboarding on them.
     */
    val fieldToSortBy get() = FieldToSortByIntrospection

    val fieldDeclaration get() = FieldDeclarationIntrospection

    val nodeReference get() = NodeReferenceIntrospection

    val filterFunctionCall get() = FilterFunctionCallIntrospection

    val conditionGroup get() = ConditionGroupIntrospection

    val filterAdditionalElement get() = FilterAdditionalElementIntrospection

    val additionalFilterFunctionCall get() = AdditionalFilterFunctionCallIntrospection

    val filterFormula get() = FilterFormulaIntrospection

    /**
     * Part of the filter-related descriptors listed just above and below (function call, condition
     * group, formula, single filter, condition), which are separate objects that this getter does
     * not combine.
     */
    val filter get() = FilterIntrospection

    val filterMode get() = FilterModeIntrospection

    val selectedField get() = SelectedFieldIntrospection

    val destinationFileType get() = DestinationFileTypeIntrospection

    val projectedField get() = ProjectedFieldIntrospection

    val newColumn get() = NewColumnIntrospection

    val newFieldRecord get() = NewFieldRecordIntrospection

    val conversion get() = ConversionIntrospection

    val aggregationInvocation get() = AggregationInvocationIntrospection

    val chartAggregation get() = ChartAggregationIntrospection

    val singleFilter get() = SingleFilterIntrospection

    val condition get() = ConditionIntrospection

    val joinOutputColumn get() = JoinOutputColumnIntrospection

    val projectionNodeReference get() = ProjectionNodeReferenceIntrospection

    val joiningColumnPair get() = JoiningColumnPairIntrospection

    val joinNodeReference get() = JoinNodeReferenceIntrospection

    val aggregationType get() = AggregationTypeIntrospection

    val aggregationExpression get() = AggregationExpressionIntrospection

    val groupByColumnReference get() = GroupByColumnReferenceIntrospection

    val fieldToGroupBy get() = FieldToGroupByIntrospection

    val patternType get() = PatternTypeIntrospection

    val columnName get() = ColumnNameIntrospection

    val extractOutputColumnsSpecsType get() = ExtractOutputColumnsSpecsTypeIntrospection

    val columnToDivide get() = ColumnToDivideIntrospection

    val splitOutputColumnsSpecsType get() = SplitOutputColumnsSpecsTypeIntrospection

    val columnValues get() = ColumnValuesIntrospection

    val newFieldWithJsonRecord get() = NewFieldWithJsonRecordIntrospection

    val internalNewFieldWithJsonRecord get() = InternalNewFieldWithJsonRecordIntrospection

    val rowsWindow get() = RowsWindowIntrospection

    val windowFunctionInvocation get() = WindowFunctionInvocationIntrospection

    /**
     * Returns the empty source variant, which is also the source-node entry in `nodes`. The file,
     * database and drive-item variants cannot be reached through any public getter here.
     */
    val sourceNode get() = sourceNodeEmptyIntrospection

    /**
     * The editable source node is its own descriptor with its own typeId, so it is matched
     * separately in initNodeOnboarding and does not share the empty source node's onboarding.
     */
    val editableSourceNode get() = EditableSourceNodeIntrospection

    val destinationNode get() = DestinationNodeIntrospection

    val sliceFieldsNode get() = SliceFieldsNodeIntrospection

    val addExpressionFieldNode get() = AddExpressionFieldNodeIntrospection

    val changeTypeNode get() = ChangeTypeNodeIntrospection

    val chartNode get() = ChartNodeIntrospection

    val filterNode get() = FilterNodeIntrospection

    val ifThenElseNode get() = IfThenElseNodeIntrospection

    val joinNode get() = JoinNodeIntrospection

    val groupByNode get() = GroupByNodeIntrospection

    val countMatchesNode get() = CountMatchesNodeIntrospection

    val extractNode get() = ExtractNodeIntrospection

    val groupNode get() = GroupNodeIntrospection

    val recipeNode get() = RecipeNodeIntrospection

    val notesNode get() = NotesNodeIntrospection

    val replaceNode get() = ReplaceNodeIntrospection

    val splitNode get() = SplitNodeIntrospection

    val nestNode get() = NestNodeIntrospection

    val pivotNode get() = PivotNodeIntrospection

    val removeDuplicatesNode get() = RemoveDuplicatesNodeIntrospection

    /**
     * The materialized node is listed in both `nodes` and nodeSerializers, so it takes part in
     * onboarding and in polymorphic serialization.
     */
    val materializedNode get() = MaterializedNodeIntrospection

    val subflowNode get() = SubflowNodeIntrospection

    val sortNode get() = SortNodeIntrospection

    val unionNode get() = UnionNodeIntrospection

    val unnestNode get() = UnnestNodeIntrospection

    val unpivotNode get() = UnpivotNodeIntrospection

    val windowExpressionNode get() = WindowExpressionNodeIntrospection

    /**
     * The magic column node is listed in both `nodes` and nodeSerializers, like the other node
     * getters in this group.
     */
    val magicColumnNode get() = MagicColumnNodeIntrospection

    val magicTransformNode get() = MagicTransformNodeIntrospection

    val nativeSQLNode get() = NativeSQLNodeIntrospection

    val externalAPINode get() = ExternalAPINodeIntrospection

    val enrichmentNode get() = EnrichmentNodeIntrospection

    /**
     * Fixes the JVM getter name as getAPITableNode. Without the annotation, Kotlin derives
     * getApiTableNode from the property name, and Java callers would see that name instead.
     */
    @get:JvmName("getAPITableNode")
    val apiTableNode get() = APITableNodeIntrospection

    /**
     * Same reason as above: Java callers see getAPISearchNode rather than the name Kotlin derives
     * from apiSearchNode.
     */
    @get:JvmName("getAPISearchNode")
    val apiSearchNode get() = APISearchNodeIntrospection

    /**
     * The primitive field type descriptors start here; like every descriptor below, they live
     * outside `nodes` and carry no onboarding from this object.
     */
    val stringType get() = StringTypeIntrospection

    val booleanType get() = BooleanTypeIntrospection

    val intType get() = IntTypeIntrospection

    val doubleType get() = DoubleTypeIntrospection

    /**
     * The enum-backed descriptors from here through saveOption come from the graph enums
     * introspection package.
     */
    val aggregationKind get() = AggregationKindIntrospection

    val clusteringOption get() = ClusteringOptionIntrospection

    val nestKind get() = NestKindIntrospection

    val unnestKind get() = UnnestKindIntrospection

    val pivotKind get() = PivotKindIntrospection

    val separatorKind get() = SeparatorKindIntrospection

    val escapeSymbolKind get() = EscapeSymbolKindIntrospection

    val saveOption get() = SaveOptionIntrospection

    /**
     * The node id and connection descriptors come from the core graph package rather than this
     * module's types.
     */
    val nodeId get() = NodeIdIntrospection

    val connection get() = ConnectionIntrospection

    val tableInfo get() = TableInfoIntrospection

    val chartColor get() = ChartColorIntrospection

    val noteColor get() = NoteColorIntrospection

    val groupColor get() = GroupColorIntrospection

    /**
     * Field type, and the expression descriptors that follow, are returned as the same objects the
     * expression and core packages define, not as wrappers.
     */
    val fieldType get() = FieldTypeIntrospection

    val formattingExpression get() = FormattingExpressionIntrospection

    val valueExpression get() = ValueExpressionIntrospection

    val columnReferenceExpression get() = ColumnReferenceExpressionIntrospection

    val booleanExpression get() = BooleanExpressionIntrospection

    val jsonPathExpression get() = JsonPathExpressionIntrospection

    val dictionaryType get() = DictionaryTypeIntrospection

    val dictionaryEntryType get() = DictionaryEntryTypeIntrospection

    val promptType get() = PromptTypeIntrospection

    /**
     * The API header pair and path type descriptors come from the core API node package. They
     * describe values used by the API nodes, not the nodes themselves.
     */
    val apiHeaderPair get() = ApiHeaderPairIntrospection

    val pathType get() = PathTypeIntrospection

    /**
     * The node alias descriptor sits beside NodeReferenceIntrospection in the core node package,
     * but this object exposes the two under separate getters.
     */
    val nodeAlias get() = NodeAliasIntrospection

    /**
     * The empty data image descriptor is taken from the core data image package and served as is.
     */
    val emptyDataImage get() = EmptyDataImageIntrospection

    /**
     * The enrichment descriptors from here to the end come from the enrichment domain packages.
     * Only EnrichmentNodeIntrospection itself is part of `nodes`, so these value descriptors
     * receive no onboarding.
     */
    val enrichmentProviderId get() = EnrichmentProviderIdIntrospection

    val enrichmentProviderQueryId get() = EnrichmentProviderQueryIdIntrospection

    val enrichmentApiKey get() = EnrichmentApiKeyIntrospection

    val enrichmentApiKeyDescriptor get() = EnrichmentApiKeyDescriptorIntrospection
}
