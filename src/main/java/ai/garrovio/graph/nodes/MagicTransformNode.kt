/*
 * Defines a serializable graph node that compiles its input node references, declared result
 * fields, prompt, SQL, request settings and API key into a DeclaredNativeSQLNode inside a
 * CommitContext. Compilation walks each property in its own element scope, so highlighters attach
 * to the property that caused them. Field names gathered from the input tables decide whether each
 * result field counts as passed through or newly added. When the node is created, or its prompt or
 * inputs are edited, complexSQL is marked as not up to date. applyNewComplexSQL and
 * updateRequestConfig return transaction lambdas that write new SQL, result fields or request
 * settings back to the node.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.ui.SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI
import ai.garrovio.expressions.parser.domain.prompt.promptResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyMagicTransformNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledSQL
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredNativeSQLNode
import ai.garrovio.graph.expressions.graph.context.combinedResolveContext
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.SQLNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptor
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptorIntrospection
import ai.garrovio.graph.nodes.introspection.MagicTransformNodeIntrospection
import ai.garrovio.graph.types.PromptType
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.graph.types.SQLType
import ai.garrovio.graph.types.SQLTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.field.InputInfo
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * By default apiKey is a descriptor for the system OpenAI key, and every other property takes its
 * introspection default.
 */
@Serializable
@SerialName("MagicTransformNode")
data class MagicTransformNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNodes: List<NodeAlias> = emptyList(),
    val prompt: PromptType = PromptTypeIntrospection.defaultValue,
    override val complexSQL: SQLType = SQLTypeIntrospection.defaultValue,
    override val resultFields: List<FieldDeclaration> = emptyList(),
    val requestDescriptor: AINodeRequestConfigDescriptor = AINodeRequestConfigDescriptorIntrospection.defaultValue,
    val apiKey: EnrichmentApiKeyDescriptor = EnrichmentApiKeyDescriptor(
        EnrichmentApiKeyId.SYSTEM_API_KEY_OPEN_AI,
        "Tabula Key"
    )
) : SQLNode {

    override val introspectionDescriptor: MagicTransformNodeIntrospection
        get() = MagicTransformNodeIntrospection

    /**
     * Exposes inputNodes as an array; toTypedArray builds a new array on each read.
     */
    val inputNodesJs: Array<NodeAlias> get() = inputNodes.toTypedArray()

    val inputNodesSize: Int get() = inputNodes.size

    val isMinimumInputNodesConnected: Boolean
        get() = inputNodes.size >= introspectionDescriptor.inputNodes.uiProperties[Property.minValue] as Int
    /**
     * This uses >= against maxValue, so it becomes true once the count reaches the limit: with a
     * maximum of 2, two connected inputs give true.
     */
    val isMaximumInputNodesConnected: Boolean
        get() = inputNodes.size >= introspectionDescriptor.inputNodes.uiProperties[Property.maxValue] as Int

    val hasResults: Boolean get() = resultFields.isNotEmpty()

    override fun compile(commitContext: CommitContext): DeclaredNativeSQLNode {
        // The lambda's last expression, the DeclaredNativeSQLNode, is what addNode receives; the
        // scope helpers used below come from this block's receiver.
        return commitContext.addNode(this) {
            val inputFields = mutableListOf<InputInfo>()
            // tables holds one compileNodeAlias result per input entry and later becomes
            // dependsOnTables.
            val tables = elementScope(introspectionDescriptor.inputNodes) {
                // An empty input list only adds a highlighter; compilation still runs to the end.
                if (inputNodes.isEmpty()) {
                    addHighlighterToScope(ReferencedNodesListIsEmpty)
                }
                // Each entry gets an index scope whose resolve context points at the referenced
                // node, so alias and nodeId problems are reported against that specific list
                // entry.
                inputNodes.mapIndexed { index, nodeAlias ->
                    indexScope(
                        index,
                        nodeReferenceResolveContext(currentResolveContext, nodeAlias.nodeId)
                    ) {
                        elementScope(nodeAlias.introspectionDescriptor.alias) {
                            compileString(nodeAlias.alias)
                        }

                        elementScope(nodeAlias.introspectionDescriptor.nodeId) {
                            // The fields collected here feed both the pass-through check below and
                            // compileSql, so they must be gathered before either of those steps
                            // runs.
                            val inputFieldsAdd = compileTableFieldsList(nodeAlias.nodeId)
                            inputFields.add(InputInfo(nodeAlias.nodeId, nodeAlias.alias, inputFieldsAdd))

                            compileNodeAlias(nodeAlias)
                        }
                    }
                }
            }

            // Merges field names from all inputs; for example, inputs with fields a, b and b, c
            // give the set {a, b, c}.
            val inputNodesFieldNamesSet = inputFields.flatMap { it.fields.toList() }.map { it.name }.toHashSet()

            elementScope(introspectionDescriptor.resultFields) {
                // An empty result list is reported but still compiled, and it then emits no
                // fields.
                if (resultFields.isEmpty()) {
                    addHighlighterToScope(ListShouldNotBeEmptyError("resultFields"))
                }

                resultFields.forEachIndexed { index, externalField ->
                    indexScope(index) {
                        val compiledField = compileFieldDeclaration(externalField)

                        // Using the set above, a result field named b would be Unaltered and one
                        // named d would be Added.
                        val fieldStatus = if (compiledField.name in inputNodesFieldNamesSet) {
                            //pass-through
                            FieldModificationStatus.Unaltered
                        } else {
                            FieldModificationStatus.Added
                        }
                        // Each field is emitted under this node's id, and the collected fields
                        // later supply providedFields and fieldsMetaInfo.
                        emitSyntheticField(compiledField, id, fieldStatus)
                    }
                }
            }



            // Merges the resolve contexts of every input node, so prompt expressions can refer to
            // columns from any input; with no inputs, the list passed to combinedResolveContext is
            // empty.
            val summaryContext = inputNodes.map { it.nodeId }.map {
                    nodeReferenceResolveContext(currentResolveContext, it)
                }.combinedResolveContext(
                commitContext.functionDeclarationProvider,
                currentResolveContext.flowSettings
            )

            elementScope(introspectionDescriptor.prompt, summaryContext.promptResolveContext()) {
                compileExpressionWithColumns(prompt.expression, true)
            }
            // The SQL is compiled against the same inputFields built in the input loop.
            val declaredSQL: CompiledSQL = elementScope(introspectionDescriptor.complexSQL) {
                compileSql(complexSQL, inputFields)
            }


            elementScope(introspectionDescriptor.requestDescriptor) {
                compileKind(requestDescriptor)
            }


            // The provider is always the system OpenAI id; apiKeyExists is false when the
            // descriptor reports isEmpty.
            elementScope(introspectionDescriptor.apiKey) {
                compileEnrichmentApiKeyDescriptor(
                    enrichmentProviderId = SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI,
                    apiKey = apiKey,
                    apiKeyExists = !apiKey.isEmpty()
                )
            }


            // hasErrors and hasWarnings are read only after every scope above has run, so the
            // results include highlighters from all sections; building this value earlier would
            // miss them.
            DeclaredNativeSQLNode(
                declaration = this@MagicTransformNode,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = resultFieldsCollection,
                fieldsMetaInfo = fieldsMetaInfoCollection,
                dependsOnTables = tables.toTypedArray(),
                sql = declaredSQL,
            )
        }
    }


    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): MagicTransformNode {
        val path = afterChangeBundle.path

        // Paths that skipPathPropertyProcessing accepts leave the node unchanged.
        if (skipPathPropertyProcessing(path)) return this

        val promptPath = propertyPath(introspectionDescriptor.prompt.identity)
        val inputNodesPath = propertyPath(introspectionDescriptor.inputNodes.identity)

        // Only an exact prompt change or any change under inputNodes counts; edits to complexSQL
        // or resultFields themselves keep isUpToDate as is.
        val isUserCausedChanges = path == promptPath || inputNodesPath.isParentFor(path)

        // For example, an edit whose path equals the prompt path, or an alias edit under
        // inputNodes, returns a modified copy with isUpToDate set to false.
        return if (isUserCausedChanges) {
            transaction.modifyMagicTransformNode(this) {
                complexSQL = complexSQL.copy(isUpToDate = false)
            }
        } else this
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): MagicTransformNode {
        // A newly created node always starts with its SQL marked stale, whatever defaults it was
        // built with.
        return transaction.modifyMagicTransformNode(this) {
            complexSQL = complexSQL.copy(isUpToDate = false)
        }
    }

    /**
     * Nothing changes until a GraphTransaction runs the returned lambda, which modifies the node
     * instance this method was called on.
     */
    fun applyNewComplexSQL(
        newComplexSql: SQLType,
        processedFields: List<FieldDeclaration>,
        requestConfigDescriptor: AINodeRequestConfigDescriptor? = null,
    ): GraphTransaction.() -> Unit =
        {
            modifyMagicTransformNode(this@MagicTransformNode) {
                complexSQL = newComplexSql
                resultFields = processedFields
                // Passing null keeps the existing requestDescriptor while still replacing the SQL
                // and result fields.
                if (requestConfigDescriptor != null) {
                    this.requestDescriptor = requestConfigDescriptor
                }
            }
        }

    /**
     * Calling this without an argument writes back the node's current descriptor.
     */
    fun updateRequestConfig(
        requestConfigDescriptor: AINodeRequestConfigDescriptor = this.requestDescriptor,
    ): GraphTransaction.() -> Unit =
        {
            modifyMagicTransformNode(this@MagicTransformNode) {
                this.requestDescriptor = requestConfigDescriptor
            }
        }
}
