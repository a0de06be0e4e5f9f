/*
 * Checks, for every node kind in the graph builders, that its typed add function creates a node of
 * that kind, that its typed modify function changes one chosen property, and that copies land in a
 * remapped group. Each entry in kinds pairs one add function with its modify function. The test
 * runs all pairs inside one change-set transaction and then compares the change set with the nodes
 * collected along the way.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.*
import ai.garrovio.graph.nodes.*
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * The new-node checks, the single-property change and the group-copy check all run in the one test
 * method below.
 */
class TypedBuildersTest {
    /**
     * Each modify lambda casts the generic Node to its concrete class, so pairing an add with the
     * wrong modify fails with a ClassCastException.
     */
    private class Kind(val add: GraphTransaction.() -> Node, val modify: GraphTransaction.(Node, ElementBuilder<*>.() -> Unit) -> Node)

    /**
     * Taking modify as the last parameter lets each list entry pass it as a trailing lambda after
     * the add lambda.
     */
    private fun kind(add: GraphTransaction.() -> Node, modify: GraphTransaction.(Node, ElementBuilder<*>.() -> Unit) -> Node) = Kind(add, modify)

    /**
     * Each add sets name to the class name without the "Node" suffix, which the name check inside
     * the test loop relies on.
     */
    private val kinds = listOf(
        kind({ addAPISearchNode { name = "APISearch" } }) { n, f -> modifyAPISearchNode(n as APISearchNode, f) },
        kind({ addAPITableNode { name = "APITable" } }) { n, f -> modifyAPITableNode(n as APITableNode, f) },
        kind({ addAddExpressionFieldNode { name = "AddExpressionField" } }) { n, f -> modifyAddExpressionFieldNode(n as AddExpressionFieldNode, f) },
        kind({ addChangeTypeNode { name = "ChangeType" } }) { n, f -> modifyChangeTypeNode(n as ChangeTypeNode, f) },
        kind({ addChartNode { name = "Chart" } }) { n, f -> modifyChartNode(n as ChartNode, f) },
        kind({ addCountMatchesNode { name = "CountMatches" } }) { n, f -> modifyCountMatchesNode(n as CountMatchesNode, f) },
        kind({ addDestinationNode { name = "Destination" } }) { n, f -> modifyDestinationNode(n as DestinationNode, f) },
        kind({ addEditableSourceNode { name = "EditableSource" } }) { n, f -> modifyEditableSourceNode(n as EditableSourceNode, f) },
        kind({ addEnrichmentNode { name = "Enrichment" } }) { n, f -> modifyEnrichmentNode(n as EnrichmentNode, f) },
        kind({ addExternalAPINode { name = "ExternalAPI" } }) { n, f -> modifyExternalAPINode(n as ExternalAPINode, f) },
        kind({ addExtractNode { name = "Extract" } }) { n, f -> modifyExtractNode(n as ExtractNode, f) },
        kind({ addFilterNode { name = "Filter" } }) { n, f -> modifyFilterNode(n as FilterNode, f) },
        kind({ addGroupByNode { name = "GroupBy" } }) { n, f -> modifyGroupByNode(n as GroupByNode, f) },
        kind({ addGroupNode { name = "Group" } }) { n, f -> modifyGroupNode(n as GroupNode, f) },
        kind({ addIfThenElseNode { name = "IfThenElse" } }) { n, f -> modifyIfThenElseNode(n as IfThenElseNode, f) },
        kind({ addJoinNode { name = "Join" } }) { n, f -> modifyJoinNode(n as JoinNode, f) },
        kind({ addMagicColumnNode { name = "MagicColumn" } }) { n, f -> modifyMagicColumnNode(n as MagicColumnNode, f) },
        kind({ addMagicTransformNode { name = "MagicTransform" } }) { n, f -> modifyMagicTransformNode(n as MagicTransformNode, f) },
        kind({ addMaterializedNode { name = "Materialized" } }) { n, f -> modifyMaterializedNode(n as MaterializedNode, f) },
        kind({ addNativeSQLNode { name = "NativeSQL" } }) { n, f -> modifyNativeSQLNode(n as NativeSQLNode, f) },
        kind({ addNestNode { name = "Nest" } }) { n, f -> modifyNestNode(n as NestNode, f) },
        kind({ addNotesNode { name = "Notes" } }) { n, f -> modifyNotesNode(n as NotesNode, f) },
        kind({ addPivotNode { name = "Pivot" } }) { n, f -> modifyPivotNode(n as PivotNode, f) },
        kind({ addRecipeNode { name = "Recipe" } }) { n, f -> modifyRecipeNode(n as RecipeNode, f) },
        kind({ addRemoveDuplicatesNode { name = "RemoveDuplicates" } }) { n, f -> modifyRemoveDuplicatesNode(n as RemoveDuplicatesNode, f) },
        kind({ addReplaceNode { name = "Replace" } }) { n, f -> modifyReplaceNode(n as ReplaceNode, f) },
        kind({ addSliceFieldsNode { name = "SliceFields" } }) { n, f -> modifySliceFieldsNode(n as SliceFieldsNode, f) },
        kind({ addSortNode { name = "Sort" } }) { n, f -> modifySortNode(n as SortNode, f) },
        kind({ addSourceNode { name = "Source" } }) { n, f -> modifySourceNode(n as SourceNode, f) },
        kind({ addSplitNode { name = "Split" } }) { n, f -> modifySplitNode(n as SplitNode, f) },
        kind({ addStandardizeNode { name = "Standardize" } }) { n, f -> modifyStandardizeNode(n as StandardizeNode, f) },
        kind({ addSubflowNode { name = "Subflow" } }) { n, f -> modifySubflowNode(n as SubflowNode, f) },
        kind({ addUnionNode { name = "Union" } }) { n, f -> modifyUnionNode(n as UnionNode, f) },
        kind({ addUnnestNode { name = "Unnest" } }) { n, f -> modifyUnnestNode(n as UnnestNode, f) },
        kind({ addUnpivotNode { name = "Unpivot" } }) { n, f -> modifyUnpivotNode(n as UnpivotNode, f) },
        kind({ addWindowExpressionNode { name = "WindowExpression" } }) { n, f -> modifyWindowExpressionNode(n as WindowExpressionNode, f) },
    )

    /**
     * Properties every node shares; they are skipped when choosing the one property to change, so
     * the change touches a kind-specific field where there is one.
     */
    private val common = setOf("name", "x", "y", "groupNodeId")

    @Test
    fun `each typed builder adds its kind, modifies one property and copies into a remapped group`() {
        // ElementFactory serves both as the manager's factory and as the source of the empty graph
        // declaration.
        val gm = GraphManager(FunctionTable(), ElementFactory)
        val modified = mutableListOf<Node>()
        // All kinds are added and modified in the same transaction, and the resulting change set
        // is checked after the loop.
        val cs = gm.transactionWithChangeSet(ElementFactory.createGraphDeclaration()) { t ->
            for (k in kinds) {
                val n = k.add(t)
                // For example "Chart" + "Node" must equal the class simple name ChartNode, so each
                // name literal must match its builder.
                assertEquals(n::class.simpleName, n.name + "Node")
                assertEquals(n::class.simpleName, n.introspectionDescriptor.typeId)
                val props = n.introspectionDescriptor.properties
                // the first own property of a simple type, else x
                val prop = props.firstOrNull { it.propertyName !in common && it.getValue(n).let { v -> v is String || v is Int || v is Boolean } }
                    ?: n.introspectionDescriptor.x
                // String "a" becomes "a!", Int 3 becomes 10, and true becomes false; any other
                // type is cast to Boolean.
                val newValue: Any = when (val old = prop.getValue(n)) {
                    is String -> old + "!"
                    is Int -> old + 7
                    else -> !(old as Boolean)
                }
                // The builder block calls setValue by the chosen property's name, so it exercises
                // the generic path rather than a typed setter.
                val m = k.modify(t, n) { setValue(prop.propertyName, newValue) }
                assertEquals(n.id, m.id)
                // Each modify must raise the version by exactly one; the node name is the failure
                // message.
                assertEquals(n.version + 1, m.version, n.name)
                assertEquals(newValue, prop.getValue(m), "${n.name}.${prop.propertyName}")
                // Identity comparison skips only the changed descriptor, so every other property
                // must be carried over unchanged.
                for (p in props) if (p !== prop) assertEquals(p.getValue(n), p.getValue(m), "${n.name}.${p.propertyName}")
                // a copy whose ids are remapped, as when a group is copied, goes into the remapped group
                val copy = (n.introspectionDescriptor as NodeIntrospectionBase<Node>).createBuilder(n)
                    .apply { groupNodeId = NodeId("group") }
                    .newInstance(object : NodeIdSupplier {
                        // Every copied node gets the same own id; the copies are never added to
                        // the graph, so the clash is never checked.
                        override fun getNodeId(node: Node) = NodeId("copy")
                        // References are remapped by appending " copy", so group id "group"
                        // becomes "group copy".
                        override fun getRefNodeId(nodeId: NodeId) = NodeId("$nodeId copy")
                    })
                // The copy's groupNodeId must go through getRefNodeId, not be copied over
                // unchanged.
                assertEquals(NodeId("group copy"), copy.groupNodeId, n.name)
                modified += m
            }
        }
        // A duplicate kind, or two add functions making the same class, would shrink this set
        // below the list size.
        assertEquals(kinds.size, modified.map { it::class }.toSet().size)
        // Nodes created and then modified in one transaction are expected to count only as added,
        // once per kind.
        assertEquals(kinds.size, cs.addedNodes.size)
        // The added entries must carry each node's modified state, not the state from when it was
        // first added.
        assertEquals(modified.toSet(), cs.addedNodes.map { it.node }.toSet())
    }
}
