/*
 * Defines a graph node that runs another flow (a subflow) on the rows of its input node. When
 * compiling, the node resolves its input node and reads the subflow's declared graph. It compiles
 * that graph with the subflow's source and destination redirected to two tables named after this
 * node, in the database of the parent's first source node. It then builds a DeclaredSubflowNode
 * whose output fields come from the subflow's single destination. Missing, duplicate or mismatched
 * subflow sources and destinations are reported as highlighters rather than thrown.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.SubflowHasDifferentFields
import ai.garrovio.core.highlighter.SubflowHasNoDestination
import ai.garrovio.core.highlighter.SubflowHasNoSource
import ai.garrovio.core.highlighter.SubflowHasSeveralDestinations
import ai.garrovio.core.highlighter.SubflowHasSeveralSources
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.api.run.DatabaseDestinationMeta
import ai.garrovio.graph.api.run.DestinationMeta
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledGraphImpl
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.compileGraph
import ai.garrovio.graph.declared.nodes.DeclaredDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredSubflowDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredSubflowNode
import ai.garrovio.graph.declared.nodes.DeclaredSubflowSourceNode
import ai.garrovio.graph.enums.introspection.FlowIdIntrospection
import ai.garrovio.graph.nodes.base.FollowUpNode
import ai.garrovio.graph.nodes.base.NodeWithDestination
import ai.garrovio.graph.nodes.base.UpdatableCompilableNode
import ai.garrovio.graph.nodes.introspection.SubflowNodeIntrospection
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@SerialName("SubflowNode")
data class SubflowNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val subflowId: FlowId = FlowIdIntrospection.defaultValue,
    @Transient private val declaredInputNode: CompiledNode? = null
) : FollowUpNode, NodeWithDestination, UpdatableCompilableNode {
    /**
     * Derived from the id when the node is constructed: a node with id "n1" reads from "TMP_n1_in"
     * and writes to "TMP_n1_out", so two subflow nodes never share a table.
     */
    @Transient val inTableName: String = "TMP_${id}_in"
    @Transient val outTableName: String = "TMP_${id}_out"

    override val introspectionDescriptor: SubflowNodeIntrospection
        get() = SubflowNodeIntrospection

    override fun initiateDestinationMeta(): DestinationMeta {
        return DatabaseDestinationMeta()
    }

    override fun updateWhenCompiling(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory
    ): SubflowNode {
        // Stores the compiled input node so that compile can compare its fields with the subflow's
        // source; without it getSubflowSourceNode returns null and no field check runs.
        return this.copy(declaredInputNode = compiledGraph.nodeById(inputNode.nodeId))
    }

    override fun compile(commitContext: CommitContext): DeclaredSubflowNode {
        // Captures the node itself, because inside the addNode lambda `this` refers to the scope
        // receiver.
        val subflowNode = this
        return commitContext.addNode(this) {
            // The compiled input reference becomes dependsOnTable of the declared node; any
            // highlighters raised here are tied to the inputNode property.
            val dependsOnTable = elementScope(this@SubflowNode.introspectionDescriptor.inputNode) {
                val mainNode = compileNodeReference(subflowNode.inputNode)

                emitParentTableFields(subflowNode.inputNode)
                compileFlag(true)

                mainNode
            }

            // With no source node, the connection falls back to the local file connection, catalog
            // and schema become "", and the subflow's nodes are left unredirected.
            val sourceNode = commitContext.getFirstSourceNode(subflowNode)
            val connection = sourceNode?.connection
            val dataImage = sourceNode?.dataImage
            // A safe cast, so a non-database image only leaves catalog and schema empty in the
            // data source built below.
            val databaseDataImage = dataImage as? DatabaseDataImage

            // May be null, in which case subflowCompiledGraph is null, no source or destination
            // checks run and the node provides no fields.
            val subflowGraph = commitContext.subflowGraphDeclarationSource(subflowNode.subflowId)

            val subflowCompiledGraph = elementScope(this@SubflowNode.introspectionDescriptor.subflowId) {
                compileInt(subflowNode.subflowId.id)

                subflowGraph?.run {
                    // Each requireNotNull throws IllegalArgumentException with its message if the
                    // parent context lacks that setting. The subflow gets a copy of the commit
                    // context and the same epoch, and its nodes are redirected before compiling.
                    compileGraph(
                        functionDeclarationProvider = commitContext.functionDeclarationProvider,
                        flowSettings = requireNotNull(commitContext.flowSettings) {
                            "flowSettings was not set for subflow ${subflowNode.subflowId}"
                        },
                        databaseMetaFetcher = requireNotNull(commitContext.databaseMetaFetcher) {
                            "databaseMetaFetcher was not set for subflow ${subflowNode.subflowId}"
                        },
                        enrichmentCompiler = requireNotNull(commitContext.enrichmentCompiler) {
                            "enrichmentKeysFetcher was not set for subflow ${subflowNode.subflowId}"
                        },
                        nodes = remap(this.allNodes, sourceNode).associateBy { it.id },
                        epoch = epoch,
                        commitContext = commitContext.copy(),
                        subflowGraphDeclarationSource = commitContext.subflowGraphDeclarationSource
                    )
                }
            }

            // The result is discarded; this call only adds highlighters for a missing, duplicate
            // or mismatched subflow source.
            elementScope(this@SubflowNode.introspectionDescriptor.subflowId) {
                getSubflowSourceNode(subflowCompiledGraph, subflowNode.declaredInputNode)
            }

            // Only a single destination yields a node; otherwise this is null and providedFields
            // and fieldsMetaInfo fall back to empty lists.
            val subflowDestinationNode = elementScope(this@SubflowNode.introspectionDescriptor.subflowId) {
                getSubflowDestinationNode(subflowCompiledGraph)
            }

            // The data source points at inTableName, the table the subflow's source reads, while
            // sourceTableName is outTableName, the table its destination writes.
            // subflowCompiledGraph starts as null because the remapped graph needs this declared
            // node.
            val declaredSubflowNode = DeclaredSubflowNode(
                declaration = subflowNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = subflowDestinationNode?.providedFields ?: emptyList(),
                fieldsMetaInfo = subflowDestinationNode?.previewFields ?: emptyList(),
                dependsOnTable = dependsOnTable,
                dataSource = DatabaseDataSource(
                    connection = connection ?: Connection.localFileConnection,
                    catalogName = databaseDataImage?.catalogName ?: "",
                    schemaName = databaseDataImage?.schemaName ?: "",
                    tableName = subflowNode.inTableName,
                    type = TableType.TABLE
                ),
                sourceTableName = subflowNode.outTableName,
                subflowId = subflowNode.subflowId,
                subflowCompiledGraph = null,
            )

            // Set after construction so that the subflow's source and destination nodes can hold a
            // reference to this very declared node.
            declaredSubflowNode.subflowCompiledGraph = subflowCompiledGraph?.remap(declaredSubflowNode)

            declaredSubflowNode
        }
    }

    // Rebuilds the compiled subflow graph with its source and destination nodes bound to the parent subflow node.
    private fun CompiledGraphImpl.remap(
        subflowNode: DeclaredSubflowNode
    ): CompiledGraphImpl {
        // Keeps the original graph's highlighters, resolveTable and flowSettings. Only nodes are
        // rebuilt, matched by type, and all other nodes are kept as they are.
        return CompiledGraphImpl(
            this.nodes.map { (_, node) ->
                when (node) {
                    is DeclaredSourceNode -> {
                        // Assumes the declaration of a declared source is a SourceNode; the cast
                        // throws ClassCastException otherwise.
                        DeclaredSubflowSourceNode(
                            declaration = node.declaration as SourceNode,
                            hasErrors = node.hasErrors,
                            hasWarnings = node.hasWarnings,
                            hashId = node.hashId,
                            providedFields = node.providedFields,
                            fieldsMetaInfo = node.previewFields,
                            filter = node.filter,
                            importedFields = node.importedFields,
                            subflowNode = subflowNode
                        )
                    }

                    is DeclaredDestinationNode -> {
                        // Copies every field of the destination, including dependsOnTable, and
                        // adds the link to the parent subflow node.
                        DeclaredSubflowDestinationNode(
                            declaration = node.declaration as DestinationNode,
                            hasErrors = node.hasErrors,
                            hasWarnings = node.hasWarnings,
                            hashId = node.hashId,
                            providedFields = node.providedFields,
                            fieldsMetaInfo = node.previewFields,
                            dependsOnTable = node.dependsOnTable,
                            subflowNode = subflowNode
                        )
                    }

                    else -> node
                }
            }.associateBy { it.id },
            highlighters,
            resolveTable,
            flowSettings,
            0
        )
    }

    // Points the subflow's source and destination nodes at the temporary in/out tables of the main source's database.
    private fun remap(
        nodes: Collection<Node>,
        mainSourceNode: SourceNode?
    ): List<Node> {
        // With no main source node, every node is returned unchanged.
        return nodes.map { node ->
            if (mainSourceNode == null) return@map node

            when (node) {
                is SourceNode -> {
                    // The subflow source reads the main source's database image, with only the
                    // table swapped to inTableName as a plain table.
                    node.copy(
                        dataImage = (mainSourceNode.dataImage as DatabaseDataImage).copy(
                            tableName = inTableName,
                            tableType = TableType.TABLE
                        )
                    )
                }

                is DestinationNode -> {
                    // The destination gets the main source's connection, catalog and schema, and
                    // outTableName, so both temporary tables live in the same database. The second
                    // line relies on the smart cast from the cast on the line before.
                    node.copy(
                        connection = mainSourceNode.connection,
                        destinationCatalogName = (mainSourceNode.dataImage as DatabaseDataImage).catalogName,
                        destinationSchemaName = mainSourceNode.dataImage.schemaName,
                        destinationTableName = outTableName,
                    )
                }

                else -> {
                    node
                }
            }
        }
    }

    private fun CommitScope.getSubflowDestinationNode(
        subflowCompiledGraph: CompiledGraph?,
    ): DeclaredDestinationNode? {
        // With no subflow graph, no highlighter is added.
        if (subflowCompiledGraph == null) return null

        val subflowDestinationNodes = subflowCompiledGraph.allNodes.asSequence().filterIsInstance<DeclaredDestinationNode>().toList()

        // Exactly one destination is accepted. For example, two destinations add
        // SubflowHasSeveralDestinations and return null, leaving the parent node with no provided
        // fields.
        when (subflowDestinationNodes.size) {
            0 -> {
                addHighlighterToScope(SubflowHasNoDestination)

                return null
            }

            1 -> {
                return subflowDestinationNodes[0]
            }

            else -> {
                addHighlighterToScope(SubflowHasSeveralDestinations)

                return null
            }
        }
    }


    private fun CommitScope.getSubflowSourceNode(
        subflowCompiledGraph: CompiledGraph?,
        inputNode: CompiledNode?
    ): DeclaredSourceNode? {
        // With no subflow graph or no resolved input node, the checks are skipped without any
        // highlighter.
        if (subflowCompiledGraph == null || inputNode == null) return null

        val subflowSourceNodes = subflowCompiledGraph.allNodes.asSequence().filterIsInstance<DeclaredSourceNode>().toList()

        when (subflowSourceNodes.size) {
            0 -> {
                addHighlighterToScope(SubflowHasNoSource)

                return null
            }

            1 -> {
                val subflowSourceNode = subflowSourceNodes[0]

                // Compared with equals, so the subflow source must provide the same fields as the
                // parent's input node.
                if (subflowSourceNode.providedFields != inputNode.providedFields) {
                    addHighlighterToScope(SubflowHasDifferentFields)
                }

                // The id lists are compared in order, so imported ids [a, b] against input preview
                // ids [b, a] count as a mismatch. Both checks can add SubflowHasDifferentFields.
                if (subflowSourceNode.importedFields.map { it.id } != inputNode.previewFields.map { it.id }) {
                    addHighlighterToScope(SubflowHasDifferentFields)
                }


                // Returned even when fields differ; a mismatch only marks the scope with a
                // highlighter.
                return subflowSourceNode
            }

            else -> {
                // Two or more sources are not merged; SubflowHasSeveralSources is added and no
                // source is returned.
                addHighlighterToScope(SubflowHasSeveralSources)

                return null
            }
        }
    }
}
