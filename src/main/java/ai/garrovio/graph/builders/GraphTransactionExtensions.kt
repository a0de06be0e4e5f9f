/*
 * Gives GraphTransaction one typed add function and one typed modify function per node kind, and
 * every pair follows the same two fixed sequences. Adding asks the transaction's nodeIdFactory()
 * for an id, has the matching introspection create a starting node from it, wraps that node in the
 * kind's builder, runs the caller's init block on the builder, builds, and passes the result to
 * addNodeInternal. Modifying skips the id and introspection steps: the builder starts from the
 * node passed in, init runs, and then build() and affectedDraft() both go to modifyNodeInternal.
 * Within these functions the transaction is reached only through nodeIdFactory(), addNodeInternal
 * and modifyNodeInternal. Every function returns what the internal call returns, typed as the
 * concrete node.
 */
package ai.garrovio.graph.builders

import ai.garrovio.graph.GraphTransaction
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
import ai.garrovio.graph.nodes.builders.APISearchNodeBuilder
import ai.garrovio.graph.nodes.builders.APITableNodeBuilder
import ai.garrovio.graph.nodes.builders.AddExpressionFieldNodeBuilder
import ai.garrovio.graph.nodes.builders.ChangeTypeNodeBuilder
import ai.garrovio.graph.nodes.builders.ChartNodeBuilder
import ai.garrovio.graph.nodes.builders.CountMatchesNodeBuilder
import ai.garrovio.graph.nodes.builders.DestinationNodeBuilder
import ai.garrovio.graph.nodes.builders.EditableSourceNodeBuilder
import ai.garrovio.graph.nodes.builders.EnrichmentNodeBuilder
import ai.garrovio.graph.nodes.builders.ExternalAPINodeBuilder
import ai.garrovio.graph.nodes.builders.ExtractNodeBuilder
import ai.garrovio.graph.nodes.builders.FilterNodeBuilder
import ai.garrovio.graph.nodes.builders.GroupByNodeBuilder
import ai.garrovio.graph.nodes.builders.GroupNodeBuilder
import ai.garrovio.graph.nodes.builders.IfThenElseNodeBuilder
import ai.garrovio.graph.nodes.builders.JoinNodeBuilder
import ai.garrovio.graph.nodes.builders.MagicColumnNodeBuilder
import ai.garrovio.graph.nodes.builders.MagicTransformNodeBuilder
import ai.garrovio.graph.nodes.builders.MaterializedNodeBuilder
import ai.garrovio.graph.nodes.builders.NativeSQLNodeBuilder
import ai.garrovio.graph.nodes.builders.NestNodeBuilder
import ai.garrovio.graph.nodes.builders.NotesNodeBuilder
import ai.garrovio.graph.nodes.builders.PivotNodeBuilder
import ai.garrovio.graph.nodes.builders.RecipeNodeBuilder
import ai.garrovio.graph.nodes.builders.RemoveDuplicatesNodeBuilder
import ai.garrovio.graph.nodes.builders.ReplaceNodeBuilder
import ai.garrovio.graph.nodes.builders.SliceFieldsNodeBuilder
import ai.garrovio.graph.nodes.builders.SortNodeBuilder
import ai.garrovio.graph.nodes.builders.SourceNodeBuilder
import ai.garrovio.graph.nodes.builders.SplitNodeBuilder
import ai.garrovio.graph.nodes.builders.StandardizeNodeBuilder
import ai.garrovio.graph.nodes.builders.SubflowNodeBuilder
import ai.garrovio.graph.nodes.builders.UnionNodeBuilder
import ai.garrovio.graph.nodes.builders.UnnestNodeBuilder
import ai.garrovio.graph.nodes.builders.UnpivotNodeBuilder
import ai.garrovio.graph.nodes.builders.WindowExpressionNodeBuilder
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
import ai.garrovio.graph.nodes.introspection.sourceNodeEmptyIntrospection
import ai.garrovio.graph.nodes.introspection.SplitNodeIntrospection
import ai.garrovio.graph.nodes.introspection.StandardizeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SubflowNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnionNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnnestNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnpivotNodeIntrospection
import ai.garrovio.graph.nodes.introspection.WindowExpressionNodeIntrospection

//
// EditableSourceNode Extensions
//


fun GraphTransaction.addEditableSourceNode(
    init: EditableSourceNodeBuilder.() -> Unit
): EditableSourceNode {
    // The id is requested from nodeIdFactory() before createNode, the builder constructor and init
    // run, so one id is requested per call even when init or build() later throws and nothing
    // reaches the transaction.
    val nodeBuilder = EditableSourceNodeBuilder(
        EditableSourceNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    // build() runs only after the whole init block has finished, so addNodeInternal receives the
    // fully configured node. If init throws, addNodeInternal is never reached.
    return addNodeInternal(nodeBuilder.build())
}

/**
 * Unlike addEditableSourceNode, this path neither requests an id nor calls
 * EditableSourceNodeIntrospection; the builder's starting point is the node argument, which must
 * already be an EditableSourceNode.
 */
fun GraphTransaction.modifyEditableSourceNode(
    node:EditableSourceNode,
    init: EditableSourceNodeBuilder.() -> Unit
): EditableSourceNode {
    // apply runs init with the builder as receiver and then returns that same builder, so
    // nodeBuilder is the instance init configured, not a separate one.
    val nodeBuilder = EditableSourceNodeBuilder(
        node
    ).apply(init)

    // Kotlin evaluates arguments left to right, so build() runs before affectedDraft() is read.
    // Keep that order if this call is ever split into separate statements. Use the returned value.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

/**
 * The starting node comes from sourceNodeEmptyIntrospection rather than from an introspection
 * named after the node type, as in every other add function here, so edits to the shared add steps
 * need checking here separately.
 */
fun GraphTransaction.addSourceNode(
    init: SourceNodeBuilder.() -> Unit
): SourceNode {
    // createNode gets only the new id as its argument; any other starting values of the SourceNode
    // come from sourceNodeEmptyIntrospection, before init can change them.
    val nodeBuilder = SourceNodeBuilder(
        sourceNodeEmptyIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    // Because init is a plain, non-inline lambda parameter, a bare return inside it cannot exit
    // addSourceNode early; the block either runs to its end or throws before this line is reached.
    return addNodeInternal(nodeBuilder.build())
}

/**
 * This follows the same steps as modifyEditableSourceNode. It takes a SourceNode and uses
 * SourceNodeBuilder, so the builder always matches the parameter's declared type.
 */
fun GraphTransaction.modifySourceNode(
    node:SourceNode,
    init: SourceNodeBuilder.() -> Unit
): SourceNode {
    // The node parameter is a non-null SourceNode; a Java caller passing null fails at the
    // parameter check Kotlin adds to public functions, before any builder is created.
    val nodeBuilder = SourceNodeBuilder(
        node
    ).apply(init)

    // An empty init block still reaches modifyNodeInternal here, so a modify call that changes
    // nothing still goes through the transaction's modify path.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// DestinationNode Extensions
//


fun GraphTransaction.addDestinationNode(
    init: DestinationNodeBuilder.() -> Unit
): DestinationNode {
    // Each call builds a fresh DestinationNodeBuilder and nothing is cached between calls, so two
    // addDestinationNode calls request two ids and make two addNodeInternal calls.
    val nodeBuilder = DestinationNodeBuilder(
        DestinationNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    // The caller receives whatever addNodeInternal returns, typed as DestinationNode, so that
    // value can be passed straight to modifyDestinationNode.
    return addNodeInternal(nodeBuilder.build())
}

/**
 * modifyDestinationNode accepts only a DestinationNode, so passing another node type is rejected
 * at compile time instead of reaching DestinationNodeBuilder.
 */
fun GraphTransaction.modifyDestinationNode(
    node:DestinationNode,
    init: DestinationNodeBuilder.() -> Unit
): DestinationNode {
    val nodeBuilder = DestinationNodeBuilder(
        node
    ).apply(init)

    // If init throws, neither build() nor affectedDraft() is called and this function makes no
    // modifyNodeInternal call.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// SliceFieldsNode Extensions
//


fun GraphTransaction.addSliceFieldsNode(
    init: SliceFieldsNodeBuilder.() -> Unit
): SliceFieldsNode {
    val nodeBuilder = SliceFieldsNodeBuilder(
        SliceFieldsNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * The node passed in is used only to seed SliceFieldsNodeBuilder; this function does not itself
 * check that the node belongs to this transaction.
 */
fun GraphTransaction.modifySliceFieldsNode(
    node:SliceFieldsNode,
    init: SliceFieldsNodeBuilder.() -> Unit
): SliceFieldsNode {
    val nodeBuilder = SliceFieldsNodeBuilder(
        node
    ).apply(init)

    // build() and affectedDraft() are both read after init has finished, so neither is read while
    // init is still making changes to the builder.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// AddExpressionFieldNode Extensions
//


fun GraphTransaction.addAddExpressionFieldNode(
    init: AddExpressionFieldNodeBuilder.() -> Unit
): AddExpressionFieldNode {
    // AddExpressionFieldNodeIntrospection.createNode is called with the new id; the builder wraps
    // its result, and init then runs against that builder.
    val nodeBuilder = AddExpressionFieldNodeBuilder(
        AddExpressionFieldNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * Inside init, builder members can be called without a qualifier because
 * AddExpressionFieldNodeBuilder is the lambda's receiver.
 */
fun GraphTransaction.modifyAddExpressionFieldNode(
    node:AddExpressionFieldNode,
    init: AddExpressionFieldNodeBuilder.() -> Unit
): AddExpressionFieldNode {
    val nodeBuilder = AddExpressionFieldNodeBuilder(
        node
    ).apply(init)

    // Both modifyNodeInternal arguments come from the one builder created just above; no other
    // builder or node object is passed.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// APISearchNode Extensions
//


fun GraphTransaction.addAPISearchNode(
    init: APISearchNodeBuilder.() -> Unit
): APISearchNode {
    // nodeIdFactory() is a member of the receiving GraphTransaction, so the id comes from the
    // transaction this function is called on.
    val nodeBuilder = APISearchNodeBuilder(
        APISearchNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * Here APISearchNode is the existing node to change; no new APISearchNode is created through
 * APISearchNodeIntrospection on this path.
 */
fun GraphTransaction.modifyAPISearchNode(
    node:APISearchNode,
    init: APISearchNodeBuilder.() -> Unit
): APISearchNode {
    val nodeBuilder = APISearchNodeBuilder(
        node
    ).apply(init)

    // The declared return type is APISearchNode, so modifyNodeInternal's result reaches callers as
    // that type without a cast.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// APITableNode Extensions
//


fun GraphTransaction.addAPITableNode(
    init: APITableNodeBuilder.() -> Unit
): APITableNode {
    // APITableNodeIntrospection only supplies the starting node; after that, all configuration of
    // the new node goes through APITableNodeBuilder inside init.
    val nodeBuilder = APITableNodeBuilder(
        APITableNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyAPITableNode(
    node:APITableNode,
    init: APITableNodeBuilder.() -> Unit
): APITableNode {
    val nodeBuilder = APITableNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// ChangeTypeNode Extensions
//


fun GraphTransaction.addChangeTypeNode(
    init: ChangeTypeNodeBuilder.() -> Unit
): ChangeTypeNode {
    // Creating the ChangeTypeNode happens in one expression chain: the createNode result feeds the
    // builder constructor, and apply(init) runs on the new builder.
    val nodeBuilder = ChangeTypeNodeBuilder(
        ChangeTypeNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * From Java, these top-level extensions are static methods of GraphTransactionExtensionsKt, taking
 * the GraphTransaction as first argument, then the node and the init function.
 */
fun GraphTransaction.modifyChangeTypeNode(
    node:ChangeTypeNode,
    init: ChangeTypeNodeBuilder.() -> Unit
): ChangeTypeNode {
    val nodeBuilder = ChangeTypeNodeBuilder(
        node
    ).apply(init)

    // modifyChangeTypeNode returns only the node; affectedDraft() is handed to modifyNodeInternal
    // and is not given back to the caller.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// ChartNode Extensions
//


fun GraphTransaction.addChartNode(
    init: ChartNodeBuilder.() -> Unit
): ChartNode {
    // The ChartNode's id is chosen by nodeIdFactory(), never by the caller; init receives a
    // builder around a node created with that id.
    val nodeBuilder = ChartNodeBuilder(
        ChartNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * Taking the node object as a parameter, not an id, means the caller must already hold a
 * ChartNode, such as the value returned by addChartNode.
 */
fun GraphTransaction.modifyChartNode(
    node:ChartNode,
    init: ChartNodeBuilder.() -> Unit
): ChartNode {
    val nodeBuilder = ChartNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// FilterNode Extensions
//


fun GraphTransaction.addFilterNode(
    init: FilterNodeBuilder.() -> Unit
): FilterNode {
    val nodeBuilder = FilterNodeBuilder(
        FilterNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    // addFilterNode hands addNodeInternal only the built node; nodeBuilder is a local, so this
    // function keeps no reference to the builder after it returns.
    return addNodeInternal(nodeBuilder.build())
}

/**
 * For FilterNode, the return value comes from modifyNodeInternal, not from the builder directly.
 */
fun GraphTransaction.modifyFilterNode(
    node:FilterNode,
    init: FilterNodeBuilder.() -> Unit
): FilterNode {
    // This FilterNodeBuilder starts from the node argument, unlike addFilterNode, where it starts
    // from FilterNodeIntrospection.createNode.
    val nodeBuilder = FilterNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// IfThenElseNode Extensions
//


fun GraphTransaction.addIfThenElseNode(
    init: IfThenElseNodeBuilder.() -> Unit
): IfThenElseNode {
    // One nodeIdFactory() call is made per addIfThenElseNode call; adding three IfThenElseNodes
    // requests three ids.
    val nodeBuilder = IfThenElseNodeBuilder(
        IfThenElseNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * IfThenElseNode follows the same pattern.
 */
fun GraphTransaction.modifyIfThenElseNode(
    node:IfThenElseNode,
    init: IfThenElseNodeBuilder.() -> Unit
): IfThenElseNode {
    val nodeBuilder = IfThenElseNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// JoinNode Extensions
//


fun GraphTransaction.addJoinNode(
    init: JoinNodeBuilder.() -> Unit
): JoinNode {
    // JoinNodeIntrospection.createNode runs before init, so init cannot influence the id passed to
    // createNode; it can only work on the resulting builder.
    val nodeBuilder = JoinNodeBuilder(
        JoinNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * JoinNode follows the shared modify steps with its own builder.
 */
fun GraphTransaction.modifyJoinNode(
    node:JoinNode,
    init: JoinNodeBuilder.() -> Unit
): JoinNode {
    val nodeBuilder = JoinNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// GroupByNode Extensions
//


fun GraphTransaction.addGroupByNode(
    init: GroupByNodeBuilder.() -> Unit
): GroupByNode {
    // Each add function pairs its builder with the introspection named after the same node type:
    // here GroupByNodeIntrospection, while addGroupNode uses GroupNodeIntrospection.
    val nodeBuilder = GroupByNodeBuilder(
        GroupByNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * GroupByNode follows the shared pattern. Don't confuse it with GroupNode further down, which has
 * its own builder and introspection.
 */
fun GraphTransaction.modifyGroupByNode(
    node:GroupByNode,
    init: GroupByNodeBuilder.() -> Unit
): GroupByNode {
    val nodeBuilder = GroupByNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// CountMatchesNode Extensions
//


fun GraphTransaction.addCountMatchesNode(
    init: CountMatchesNodeBuilder.() -> Unit
): CountMatchesNode {
    // CountMatchesNodeBuilder is created and configured before any transaction call other than
    // nodeIdFactory(); addNodeInternal comes last.
    val nodeBuilder = CountMatchesNodeBuilder(
        CountMatchesNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyCountMatchesNode(
    node:CountMatchesNode,
    init: CountMatchesNodeBuilder.() -> Unit
): CountMatchesNode {
    val nodeBuilder = CountMatchesNodeBuilder(
        node
    ).apply(init)

    // If build() throws, affectedDraft() is not evaluated and modifyNodeInternal is not called.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// EnrichmentNode Extensions
//


fun GraphTransaction.addEnrichmentNode(
    init: EnrichmentNodeBuilder.() -> Unit
): EnrichmentNode {
    // The EnrichmentNode's starting value comes from EnrichmentNodeIntrospection, not from any
    // node already in the transaction.
    val nodeBuilder = EnrichmentNodeBuilder(
        EnrichmentNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyEnrichmentNode(
    node:EnrichmentNode,
    init: EnrichmentNodeBuilder.() -> Unit
): EnrichmentNode {
    val nodeBuilder = EnrichmentNodeBuilder(
        node
    ).apply(init)

    // init runs exactly once per call; applying more changes needs another modifyEnrichmentNode
    // call, which creates a new builder.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// ExtractNode Extensions
//


fun GraphTransaction.addExtractNode(
    init: ExtractNodeBuilder.() -> Unit
): ExtractNode {
    // init for ExtractNode runs synchronously inside apply, so all its changes to the builder are
    // made before the next statement runs.
    val nodeBuilder = ExtractNodeBuilder(
        ExtractNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * ExtractNode follows the shared modify steps with its own builder.
 */
fun GraphTransaction.modifyExtractNode(
    node:ExtractNode,
    init: ExtractNodeBuilder.() -> Unit
): ExtractNode {
    val nodeBuilder = ExtractNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// ExternalAPINode Extensions
//


fun GraphTransaction.addExternalAPINode(
    init: ExternalAPINodeBuilder.() -> Unit
): ExternalAPINode {
    // ExternalAPINodeIntrospection.createNode and init both run inside this call on the caller's
    // thread; nothing here is deferred.
    val nodeBuilder = ExternalAPINodeBuilder(
        ExternalAPINodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyExternalAPINode(
    node:ExternalAPINode,
    init: ExternalAPINodeBuilder.() -> Unit
): ExternalAPINode {
    val nodeBuilder = ExternalAPINodeBuilder(
        node
    ).apply(init)

    // Each modify function, this one included, calls modifyNodeInternal exactly once and makes no
    // other call on the transaction.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// GroupNode Extensions
//


fun GraphTransaction.addGroupNode(
    init: GroupNodeBuilder.() -> Unit
): GroupNode {
    val nodeBuilder = GroupNodeBuilder(
        GroupNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * The node parameter is typed GroupNode, so the result of addGroupByNode cannot be passed here.
 */
fun GraphTransaction.modifyGroupNode(
    node:GroupNode,
    init: GroupNodeBuilder.() -> Unit
): GroupNode {
    val nodeBuilder = GroupNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// RecipeNode Extensions
//


fun GraphTransaction.addRecipeNode(
    init: RecipeNodeBuilder.() -> Unit
): RecipeNode {
    // RecipeNodeBuilder receives a brand-new node, so on this path init starts from what
    // RecipeNodeIntrospection created, not from an earlier node.
    val nodeBuilder = RecipeNodeBuilder(
        RecipeNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyRecipeNode(
    node:RecipeNode,
    init: RecipeNodeBuilder.() -> Unit
): RecipeNode {
    val nodeBuilder = RecipeNodeBuilder(
        node
    ).apply(init)

    // The RecipeNode returned is the result of modifyNodeInternal; the node argument serves only
    // as the seed for the builder.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// NotesNode Extensions
//


fun GraphTransaction.addNotesNode(
    init: NotesNodeBuilder.() -> Unit
): NotesNode {
    // The init type NotesNodeBuilder.() -> Unit means init returns nothing; its only effect on the
    // result is through the changes it makes to the builder.
    val nodeBuilder = NotesNodeBuilder(
        NotesNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyNotesNode(
    node:NotesNode,
    init: NotesNodeBuilder.() -> Unit
): NotesNode {
    val nodeBuilder = NotesNodeBuilder(
        node
    ).apply(init)

    // Arguments are evaluated one after the other, so the builder affectedDraft() is called on is
    // in the state build() left it.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// ReplaceNode Extensions
//


fun GraphTransaction.addReplaceNode(
    init: ReplaceNodeBuilder.() -> Unit
): ReplaceNode {
    // The ReplaceNode id comes from the receiving transaction's nodeIdFactory(), so calling this
    // on a different GraphTransaction draws from that instance's factory.
    val nodeBuilder = ReplaceNodeBuilder(
        ReplaceNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * ReplaceNode follows the shared modify steps with its own builder.
 */
fun GraphTransaction.modifyReplaceNode(
    node:ReplaceNode,
    init: ReplaceNodeBuilder.() -> Unit
): ReplaceNode {
    val nodeBuilder = ReplaceNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// SplitNode Extensions
//


fun GraphTransaction.addSplitNode(
    init: SplitNodeBuilder.() -> Unit
): SplitNode {
    // A new SplitNodeBuilder is made per call, so configuration set in one addSplitNode call's
    // init is not carried into the next.
    val nodeBuilder = SplitNodeBuilder(
        SplitNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifySplitNode(
    node:SplitNode,
    init: SplitNodeBuilder.() -> Unit
): SplitNode {
    val nodeBuilder = SplitNodeBuilder(
        node
    ).apply(init)

    // Callers that ignore this return value still trigger modifyNodeInternal; the call is made
    // whether or not the result is used.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// NestNode Extensions
//


fun GraphTransaction.addNestNode(
    init: NestNodeBuilder.() -> Unit
): NestNode {
    // NestNodeIntrospection.createNode is where the new NestNode comes from on this path; the
    // builder receives it and init configures it.
    val nodeBuilder = NestNodeBuilder(
        NestNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyNestNode(
    node:NestNode,
    init: NestNodeBuilder.() -> Unit
): NestNode {
    val nodeBuilder = NestNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// PivotNode Extensions
//


fun GraphTransaction.addPivotNode(
    init: PivotNodeBuilder.() -> Unit
): PivotNode {
    // The PivotNode handed to addNodeInternal is whatever build() returns after init; createNode's
    // own result is not passed on directly.
    val nodeBuilder = PivotNodeBuilder(
        PivotNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyPivotNode(
    node:PivotNode,
    init: PivotNodeBuilder.() -> Unit
): PivotNode {
    val nodeBuilder = PivotNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// RemoveDuplicatesNode Extensions
//


fun GraphTransaction.addRemoveDuplicatesNode(
    init: RemoveDuplicatesNodeBuilder.() -> Unit
): RemoveDuplicatesNode {
    // With an empty init, addRemoveDuplicatesNode still requests an id and calls addNodeInternal
    // with build()'s result.
    val nodeBuilder = RemoveDuplicatesNodeBuilder(
        RemoveDuplicatesNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyRemoveDuplicatesNode(
    node:RemoveDuplicatesNode,
    init: RemoveDuplicatesNodeBuilder.() -> Unit
): RemoveDuplicatesNode {
    val nodeBuilder = RemoveDuplicatesNodeBuilder(
        node
    ).apply(init)

    // modifyRemoveDuplicatesNode never calls nodeIdFactory(), so modifying never requests an id.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// MagicColumnNode Extensions
//


fun GraphTransaction.addMagicColumnNode(
    init: MagicColumnNodeBuilder.() -> Unit
): MagicColumnNode {
    // The MagicColumnNodeBuilder constructor receives only the createNode result here, just as it
    // receives only the node argument in modifyMagicColumnNode.
    val nodeBuilder = MagicColumnNodeBuilder(
        MagicColumnNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyMagicColumnNode(
    node:MagicColumnNode,
    init: MagicColumnNodeBuilder.() -> Unit
): MagicColumnNode {
    val nodeBuilder = MagicColumnNodeBuilder(
        node
    ).apply(init)

    // The single-expression return keeps build(), affectedDraft() and modifyNodeInternal in one
    // statement; any code added between init and this line would run before build().
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// MagicTransformNode Extensions
//


fun GraphTransaction.addMagicTransformNode(
    init: MagicTransformNodeBuilder.() -> Unit
): MagicTransformNode {
    // MagicTransformNodeIntrospection.createNode is evaluated as the builder constructor's
    // argument, after nodeIdFactory() and before the constructor runs.
    val nodeBuilder = MagicTransformNodeBuilder(
        MagicTransformNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * MagicTransformNode follows the shared modify steps with its own builder.
 */
fun GraphTransaction.modifyMagicTransformNode(
    node:MagicTransformNode,
    init: MagicTransformNodeBuilder.() -> Unit
): MagicTransformNode {
    val nodeBuilder = MagicTransformNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// MaterializedNode Extensions
//


fun GraphTransaction.addMaterializedNode(
    init: MaterializedNodeBuilder.() -> Unit
): MaterializedNode {
    // No validation happens in this function; whatever init leaves in MaterializedNodeBuilder is
    // built and passed straight to addNodeInternal.
    val nodeBuilder = MaterializedNodeBuilder(
        MaterializedNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyMaterializedNode(
    node:MaterializedNode,
    init: MaterializedNodeBuilder.() -> Unit
): MaterializedNode {
    val nodeBuilder = MaterializedNodeBuilder(
        node
    ).apply(init)

    // The MaterializedNode returned comes from modifyNodeInternal and is typed as MaterializedNode
    // without a cast in this function.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// NativeSQLNode Extensions
//


fun GraphTransaction.addNativeSQLNode(
    init: NativeSQLNodeBuilder.() -> Unit
): NativeSQLNode {
    // NativeSQLNodeBuilder is the receiver of init, so this inside the caller's init block refers
    // to the builder, not the GraphTransaction.
    val nodeBuilder = NativeSQLNodeBuilder(
        NativeSQLNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyNativeSQLNode(
    node:NativeSQLNode,
    init: NativeSQLNodeBuilder.() -> Unit
): NativeSQLNode {
    val nodeBuilder = NativeSQLNodeBuilder(
        node
    ).apply(init)

    // Only the modify functions pass affectedDraft() along with the built node; no add function
    // here calls affectedDraft().
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// SubflowNode Extensions
//


fun GraphTransaction.addSubflowNode(
    init: SubflowNodeBuilder.() -> Unit
): SubflowNode {
    // SubflowNodeIntrospection.createNode receives the id, and the built SubflowNode is handed to
    // the transaction only at addNodeInternal, after init has finished.
    val nodeBuilder = SubflowNodeBuilder(
        SubflowNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * SubflowNode follows the same pattern with its own builder.
 */
fun GraphTransaction.modifySubflowNode(
    node:SubflowNode,
    init: SubflowNodeBuilder.() -> Unit
): SubflowNode {
    val nodeBuilder = SubflowNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// SortNode Extensions
//


fun GraphTransaction.addSortNode(
    init: SortNodeBuilder.() -> Unit
): SortNode {
    // Because init is an extension lambda on SortNodeBuilder, callers write addSortNode { ... }
    // with the builder's members in scope.
    val nodeBuilder = SortNodeBuilder(
        SortNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifySortNode(
    node:SortNode,
    init: SortNodeBuilder.() -> Unit
): SortNode {
    val nodeBuilder = SortNodeBuilder(
        node
    ).apply(init)

    // Compared with addSortNode, the only differences are the builder's starting node and the
    // final call, which is modifyNodeInternal with affectedDraft() instead of addNodeInternal.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// StandardizeNode Extensions
//


fun GraphTransaction.addStandardizeNode(
    init: StandardizeNodeBuilder.() -> Unit
): StandardizeNode {
    // StandardizeNodeIntrospection is used only on the add path; modifyStandardizeNode starts from
    // the node it is given.
    val nodeBuilder = StandardizeNodeBuilder(
        StandardizeNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

fun GraphTransaction.modifyStandardizeNode(
    node:StandardizeNode,
    init: StandardizeNodeBuilder.() -> Unit
): StandardizeNode {
    val nodeBuilder = StandardizeNodeBuilder(
        node
    ).apply(init)

    // Nothing in these functions catches exceptions, so a failure in the builder, init or
    // modifyNodeInternal propagates to the caller unchanged.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// UnionNode Extensions
//


fun GraphTransaction.addUnionNode(
    init: UnionNodeBuilder.() -> Unit
): UnionNode {
    // UnionNodeIntrospection.createNode gives the starting node, and the id it receives is
    // requested just before, in the same expression.
    val nodeBuilder = UnionNodeBuilder(
        UnionNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * UnionNode follows the shared modify steps with its own builder.
 */
fun GraphTransaction.modifyUnionNode(
    node:UnionNode,
    init: UnionNodeBuilder.() -> Unit
): UnionNode {
    val nodeBuilder = UnionNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// UnnestNode Extensions
//


fun GraphTransaction.addUnnestNode(
    init: UnnestNodeBuilder.() -> Unit
): UnnestNode {
    // UnnestNodeBuilder receives a fresh node from UnnestNodeIntrospection; no path here builds an
    // UnnestNode from a NestNode.
    val nodeBuilder = UnnestNodeBuilder(
        UnnestNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * UnnestNode is the counterpart of NestNode, but it has its own builder and introspection.
 */
fun GraphTransaction.modifyUnnestNode(
    node:UnnestNode,
    init: UnnestNodeBuilder.() -> Unit
): UnnestNode {
    val nodeBuilder = UnnestNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// UnpivotNode Extensions
//


fun GraphTransaction.addUnpivotNode(
    init: UnpivotNodeBuilder.() -> Unit
): UnpivotNode {
    // The id, createNode and builder steps match every other add function here except
    // addSourceNode, which uses sourceNodeEmptyIntrospection.
    val nodeBuilder = UnpivotNodeBuilder(
        UnpivotNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * UnpivotNode is the counterpart of PivotNode, but it has its own builder and introspection.
 */
fun GraphTransaction.modifyUnpivotNode(
    node:UnpivotNode,
    init: UnpivotNodeBuilder.() -> Unit
): UnpivotNode {
    val nodeBuilder = UnpivotNodeBuilder(
        node
    ).apply(init)

    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}

//
// WindowExpressionNode Extensions
//


fun GraphTransaction.addWindowExpressionNode(
    init: WindowExpressionNodeBuilder.() -> Unit
): WindowExpressionNode {
    // WindowExpressionNodeIntrospection.createNode supplies the starting node; init then runs on
    // the WindowExpressionNodeBuilder wrapped around it.
    val nodeBuilder = WindowExpressionNodeBuilder(
        WindowExpressionNodeIntrospection.createNode(nodeIdFactory())
    ).apply(init)

    return addNodeInternal(nodeBuilder.build())
}

/**
 * Unlike addWindowExpressionNode, this needs an existing WindowExpressionNode and never asks the
 * transaction for an id.
 */
fun GraphTransaction.modifyWindowExpressionNode(
    node:WindowExpressionNode,
    init: WindowExpressionNodeBuilder.() -> Unit
): WindowExpressionNode {
    val nodeBuilder = WindowExpressionNodeBuilder(
        node
    ).apply(init)

    // As in the other modify functions, modifyNodeInternal gets a built node plus affectedDraft(),
    // and its result is returned as a WindowExpressionNode.
    return modifyNodeInternal(nodeBuilder.build(), nodeBuilder.affectedDraft())
}
