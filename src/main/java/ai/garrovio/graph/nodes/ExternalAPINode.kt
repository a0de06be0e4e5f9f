/*
 * Defines a serializable graph node that sends the rows of an input table to an external API and
 * puts the response into one synthetic output column. compile registers the node with the commit
 * context and builds a DeclaredExternalAPINode from the compiled API info, the parent table fields
 * and the output field. The lifecycle hooks (initiate, afterConnect, afterChange) return an
 * updated copy through transaction.modifyExternalAPINode, or the node itself when nothing changes.
 * prepareDataForExternalCalls selects which input rows still need a call, using lastRowUpdated as
 * a progress marker. updateLastRow moves that marker forward.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.core.graph.node.api.ExternalAPIInfoIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.table.CellView
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyExternalAPINode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredExternalAPINode
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.dictionary.filterOutDictionaryRows
import ai.garrovio.graph.nodes.introspection.ExternalAPINodeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Instances are immutable: every change goes through a GraphTransaction builder that yields a new
 * node, and each property defaults to its introspection default.
 */
@Serializable
@SerialName("ExternalAPINode")
data class ExternalAPINode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val externalAPIInfo: ExternalAPIInfo = ExternalAPIInfoIntrospection.defaultValue,
    val outputColumnName: String = StringTypeIntrospection.defaultValue,
    override val rowsBatchSize: Int = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE,
    override val lastRowUpdated: Int = DictionaryProvidingNode.DEFAULT_LAST_UPDATE,
    override val targetType: FieldType = FieldTypeIntrospection.defaultValue,
    override val format: String = StringTypeIntrospection.defaultValue,
    override val cleanupNodeDictionary: Boolean = BooleanTypeIntrospection.defaultValue,
) : CleanupNode, DictionaryProvidingNode {
    override val introspectionDescriptor get() = ExternalAPINodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredExternalAPINode {
        val inputNode = inputNode
        return commitContext.addNode(this) {
            // The body's content type becomes an extra header, so request headers follow whatever
            // body is configured.
            val bodyForHeaders = externalAPIInfo.body
            val additionalHeaders = bodyForHeaders.contentTypeHeader()
            val declaredExternalAPIInfo =
                elementScope(introspectionDescriptor.externalAPIInfo) {
                    // The API info is compiled against the input node, so its body and path
                    // variables can refer to that node's columns.
                    compileExternalAPIInfo(externalAPIInfo, inputNode, additionalHeaders)
                }
            val sourceTable =
                elementScope(introspectionDescriptor.inputNode) {
                    val mainNode = compileNodeReference(inputNode)
                    val oldFields = compileTableFieldsList(inputNode.nodeId)
                    // Body and path variable names are collected here, and the set removes
                    // duplicates. They are passed to emitParentTableFields as the parent fields
                    // this node uses.
                    val usedNames = buildSet {
                        addAll(declaredExternalAPIInfo.bodyVariables)
                        addAll(declaredExternalAPIInfo.pathVariables)
                    }
                    emitParentTableFields(inputNode, usedNames, emptyList(), oldFields)
                    mainNode
                }
            // The output column name is resolved in the input node's context, so name clashes are
            // checked against the parent table's fields.
            val outputField =
                elementScope(
                    introspectionDescriptor.outputColumnName,
                    currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId),
                ) {
                    compileSyntheticField(
                        outputColumnName,
                        this@ExternalAPINode.id,
                        commitContext,
                        this@ExternalAPINode.targetType,
                    )
                }
            // These four settings are compiled only for their validation inside each element
            // scope. Their results are not used in the declared node.
            elementScope(introspectionDescriptor.targetType) {
                compileKind(this@ExternalAPINode.targetType)
            }
            elementScope(
                introspectionDescriptor.format,
            ) { compileString(this@ExternalAPINode.format) }
            elementScope(
                introspectionDescriptor.lastRowUpdated,
            ) { compileInt(this@ExternalAPINode.lastRowUpdated) }
            elementScope(
                introspectionDescriptor.rowsBatchSize,
            ) { compileInt(this@ExternalAPINode.rowsBatchSize) }
            // The cleanup flag is the only compiled setting kept, and it is passed to the declared
            // node.
            val cleanupNodeDictionary =
                elementScope(
                    introspectionDescriptor.cleanupNodeDictionary,
                ) {
                    compileFlag(this@ExternalAPINode.cleanupNodeDictionary)
                }
            // hasErrors and hasWarnings are read after all the scopes above have been compiled, so
            // they reflect every element of this node.
            DeclaredExternalAPINode(
                this@ExternalAPINode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                sourceTable,
                outputField,
                cleanupNodeDictionary,
                fieldsMetaInfoCollection,
                declaredExternalAPIInfo,
            )
        }
    }

    /**
     * Picks an unused name based on "API Column" from the names already taken in the input node.
     * If the input node is not in the compiled graph, the taken set is empty.
     */
    private fun constructNewName(compiledGraph: CompiledGraph) =
        NameUtils.newName(
            compiledGraph
                .nodeByIdOrNull(inputNode.nodeId)
                ?.takenNameSet()
                .orEmpty(),
            "",
            "API Column",
        )

    /**
     * Discards earlier progress and typing: the row marker goes back to its default, the target
     * type becomes String and the column gets a fresh name. Any previously processed rows will be
     * selected again.
     */
    private fun resetNode(transaction: GraphTransaction, compiledGraph: CompiledGraph): Node =
        transaction.modifyExternalAPINode(this) {
            lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
            targetType = PrimitiveType.String
            outputColumnName = constructNewName(compiledGraph)
        }

    /**
     * A new connection means a possibly different input table, so the node is fully reset.
     */
    override fun afterConnect(transaction: GraphTransaction, compiledGraph: CompiledGraph, connectBundle: ConnectBundle): Node =
        resetNode(transaction, compiledGraph)

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): Node =
        resetNode(transaction, compiledGraph)

    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): ExternalAPINode {
        val path = afterChangeBundle.path
        // A name is generated only when an input is connected, the column name is blank and the
        // changed path is not skipped. For example, clearing the name while connected yields a new
        // "API Column" style name. In every other case the same instance is returned.
        return if (!inputNode.nodeId.isEmpty() && outputColumnName.isEmpty() && !skipPathPropertyProcessing(path)) {
            val newName = constructNewName(compiledGraph)
            // Returning this when the name is unchanged avoids recording a modification that does
            // nothing.
            if (newName == outputColumnName) {
                this
            } else {
                transaction.modifyExternalAPINode(this) {
                    outputColumnName = newName
                }
            }
        } else this
    }

    /**
     * Returns a deferred action: the caller runs it inside a transaction to store the index of the
     * last processed row. That index is the marker read by prepareDataForExternalCalls.
     */
    fun updateLastRow(indexOfTheRowUpdated: Int): GraphTransaction.() -> Unit = {
        modifyExternalAPINode(this@ExternalAPINode) {
            lastRowUpdated = indexOfTheRowUpdated
        }
    }

    override fun prepareDataForExternalCalls(
        compiledNode: DeclaredExternalCallsNode,
        parentNode: CompiledNode,
        providedCell: CellView,
        dictionary: NodeDictionary,
        updateMode: UpdateMode,
    ): DataForExternalCalls {
        // allData holds every input row built from the parent's provided fields and this node's
        // input columns. usedFields lists which fields fed those rows.
        val (allData, usedFields) =
            prepareTableData(parentNode.providedFields, compiledNode.inputColumns(), providedCell)
        // Rows are filtered against the dictionary mapping according to updateMode and the
        // lastRowUpdated marker, so only selected rows are sent.
        val selectedData = filterOutDictionaryRows(allData, dictionary.mapping, updateMode, lastRowUpdated)
        // The unfiltered row count is passed along with the selected rows.
        return DataForExternalCalls(selectedData, allData.size, usedFields, false)
    }

    /**
     * Returns a deferred action that writes the inferred target type and format through the shared
     * builder when run in a transaction.
     */
    override fun setInferredType(type: FieldType, format: String): GraphTransaction.() -> Unit =
        {
            modifyExternalAPINode(this@ExternalAPINode, setInferredTargetTypeAndFormatBuilder(type, format)::invoke)
        }
}
