/*
 * Defines a serializable graph node that sorts an input table by an ordered list of sort entries.
 * Compile first resolves every entry against the input node's columns, then re-emits each input
 * field: fields matched by a compiled entry are marked used and take that entry's sort kind, and
 * the rest pass through unaltered. That order matters, because field marking reads the compiled
 * entries. Initiate seeds the entries from the creation options, and the on-site calculation
 * treats a single blank entry as an unconfigured node.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifySortNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredSortNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.introspection.SortNodeIntrospection
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The node is immutable. Both initiate and addOrderByExpression change it through
 * transaction.modifySortNode rather than by copying it directly.
 */
@Serializable
@SerialName("SortNode")
data class SortNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val orderBy: List<FieldToSortBy> = listOf(),
) : CleanupNode, OnSiteCalculationNode {
    /**
     * toTypedArray builds a fresh array on every read, so writing into the returned array never
     * changes orderBy.
     */
    public val orderByJs: Array<FieldToSortBy>
        get() = orderBy.toTypedArray()

    public val orderBySize: Int
        get() = orderBy.size

    override val introspectionDescriptor: SortNodeIntrospection
        get() = SortNodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredSortNode =
        commitContext.addNode(this) {
            // Entries are compiled inside the orderBy element scope, with column names resolved
            // against the node that inputNode points to rather than against this node.
            val compiledOrderBy =
                elementScope(
                    introspectionDescriptor.orderBy,
                    currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId),
                ) {
                    // indexScope ties each compiled entry to its position in orderBy, and the
                    // result keeps that same order.
                    orderBy.mapIndexed { index, fieldToSort ->
                        indexScope(index) { compileSortBy(fieldToSort, false) }
                    }
                }

            val sourceTable =
                elementScope(introspectionDescriptor.inputNode) {
                    // Every field of the input table is emitted again, so the output has the same
                    // columns as the input.
                    compileNodeReference(inputNode).also { mainNode ->
                        compileTableFieldsList(inputNode.nodeId).forEach { field ->
                            val sortedBy =
                                compiledOrderBy.firstOrNull {
                                    // Matching is by column name and takes the first hit. With
                                    // entries [price ASC, price DESC], the price field gets ASC
                                    // and the second entry is never applied.
                                    it.targetColumn.name == field.name
                                }
                            if (sortedBy != null) {
                                // sortKind is set on the field returned by emitParentField, so the
                                // sort direction travels with the emitted field.
                                emitParentField(field, mainNode.referenceId, FieldModificationStatus.Used).sortKind =
                                    sortedBy.sortKind
                            } else {
                                emitParentField(
                                    field,
                                    mainNode.referenceId,
                                    FieldModificationStatus.Unaltered,
                                )
                            }
                        }
                    }
                }

            // The error and warning flags are read here, after both scopes above have run, so they
            // include problems from the sort entries and from the input reference.
            DeclaredSortNode(
                this@SortNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                sourceTable,
                compiledOrderBy.toTypedArray(),
            )
        }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): SortNode =
        transaction.modifySortNode(this) {
            // One ascending entry is built per column name that getDefaultMultipleColumns takes
            // from the creation options. The third argument is a one-element list holding a
            // default entry, the single-entry shape that isInitialState checks for.
            orderBy =
                getDefaultMultipleColumns(
                    initialCreatedOptions,
                    { columnName: String ->
                        elementFactory.createFieldToSortBy(
                            elementFactory.createColumnReferenceExpressionFromColumnName(columnName),
                            SortKind.ASC,
                        )
                    },
                    listOf(elementFactory.createFieldToSortBy()),
                )
        }

    // A single sort entry with a blank source column means the node has not been configured yet
    private fun isInitialState() = orderBy.size == 1 && orderBy[0].sourceColumn.expression.isBlank()

    /**
     * The shared helper gets the initial-state check result along with the input table, cell view
     * and preview flag.
     */
    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean,
    ): CellView? = applyInitialStateCalculation(input, cellView, preview, isInitialState())

    /**
     * This returns a transaction extension instead of changing anything. The new entry is appended
     * after the existing ones only when the returned lambda runs on a transaction.
     */
    public fun addOrderByExpression(orderByField: FieldToSortBy): GraphTransaction.() -> Unit = {
        modifySortNode(this@SortNode) {
            orderBy += orderByField
        }
    }
}
