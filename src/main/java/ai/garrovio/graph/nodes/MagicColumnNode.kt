/*
 * Describes a graph node that fills a new output column from a prompt written over an input
 * table's columns, using an API key for the OpenAI enrichment provider, and can unnest structured
 * JSON output into extra columns. compile walks every setting in a fixed order inside
 * commitContext.addNode and builds a DeclaredMagicColumnNode from the results. initiate,
 * afterConnect and afterChange react to graph events, and updateTargetType and setInferredType
 * return deferred edits. None of these change the node in place; each goes through
 * transaction.modifyMagicColumnNode. prepareDataForExternalCalls chooses which input rows are
 * sent, based on the update mode, the node dictionary and lastRowUpdated.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.table.CellView
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.ui.SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.expressions.parser.domain.prompt.promptResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyMagicColumnNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.CompiledUnnestField
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.declared.nodes.DeclaredMagicColumnNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptor
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptorIntrospection
import ai.garrovio.graph.nodes.descriptors.AIStructuredOutputDescriptor
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.dictionary.filterOutDictionaryRows
import ai.garrovio.graph.nodes.introspection.MagicColumnNodeIntrospection
import ai.garrovio.graph.types.PromptType
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.api.external.AllAtOnce
import ai.garrovio.types.api.external.AllEmptyRows
import ai.garrovio.types.api.external.NextEmptyRow
import ai.garrovio.types.api.external.SelectedRow
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.element.convertFieldElementToJsonSchema
import ai.garrovio.types.graph.field.element.convertJsonSchemaToFieldType
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * The node's settings are immutable vals, so every change goes through a GraphTransaction builder.
 * The SerialName is the discriminator kotlinx.serialization writes when the node is serialized
 * polymorphically.
 */
@Serializable
@SerialName("MagicColumnNode")
data class MagicColumnNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val prompt: PromptType = PromptTypeIntrospection.defaultValue,
    val outputColumnName: String = StringTypeIntrospection.defaultValue,
    override val rowsBatchSize: Int = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE,
    override val lastRowUpdated: Int = DictionaryProvidingNode.DEFAULT_LAST_UPDATE,
    override val targetType: FieldType = FieldTypeIntrospection.defaultValue,
    override val format: String = StringTypeIntrospection.defaultValue,
    val requestDescriptor: AINodeRequestConfigDescriptor = AINodeRequestConfigDescriptorIntrospection.defaultValue,
    val saveJson: Boolean = BooleanTypeIntrospection.defaultValue,
    val apiKey: EnrichmentApiKeyDescriptor = EnrichmentApiKeyDescriptor(
        EnrichmentApiKeyId.SYSTEM_API_KEY_OPEN_AI,
        "Tabula Key"
    ),
    override val cleanupNodeDictionary: Boolean = BooleanTypeIntrospection.defaultValue
) : CleanupNode, DictionaryProvidingNode {
    /**
     * The order of the scopes matters. The prompt is compiled first because its dependsOn decides
     * whether each parent field is marked Used. parentColumns is filled while the source table is
     * compiled, and both the default output name and the unnest column names read it later.
     */
    override fun compile(commitContext: CommitContext): DeclaredMagicColumnNode {
        val magicColumnNode = this
        val nodeId = magicColumnNode.id
        return commitContext.addNode(magicColumnNode) {
            val inputNodeId = inputNode.nodeId
            val inputNodeResolveContext = currentResolveContext.nodeReferenceResolveContext(inputNodeId)
            // The prompt is resolved against the input node's context, so column references in the
            // expression bind to the input table, and dependsOn lists the columns it reads.
            val prompt = elementScope(
                introspectionDescriptor.prompt,
                promptResolveContext(inputNodeResolveContext)
            ) { compileExpressionWithColumns(magicColumnNode.prompt.expression) }
            // Names of every input column, used only to generate output and unnest column names
            // that avoid them.
            val parentColumns = mutableSetOf<String>()
            val sourceTable = elementScope(introspectionDescriptor.inputNode) {
                compileNodeReference(inputNode).also {
                    compileTableFieldsList(inputNodeId).forEach { parentField ->
                        val parentFieldName = parentField.name
                        parentColumns.add(parentFieldName)
                        // Each parent column is passed through. For example, if the prompt
                        // references "Company", that field is emitted as Used and all others as
                        // Unaltered.
                        emitParentField(
                            parentField,
                            inputNodeId,
                            if (prompt.dependsOn.contains(parentFieldName)) FieldModificationStatus.Used
                            else FieldModificationStatus.Unaltered
                        )
                    }
                }
            }
            val outputColumnName = elementScope(
                introspectionDescriptor.outputColumnName,
                inputNodeResolveContext
            ) {
                // A blank outputColumnName gets a name generated from the base "AI Response" that
                // avoids the input column names. A non-blank name is compiled as given.
                compileString(
                    magicColumnNode.outputColumnName.ifBlank { NameUtils.newName(parentColumns, "AI Response") }
                )
            }
            val jsonTargetType = elementScope(introspectionDescriptor.targetType) {
                compileKind(targetType)
            }
            val jsonField = elementScope(introspectionDescriptor.saveJson) {
                compileFlag(saveJson)
                // The result column is always compiled and is always what the unnest fields read,
                // even when it is not emitted below.
                createCompiledField(
                    outputColumnName,
                    nodeId,
                    commitContext,
                    jsonTargetType
                ).apply {
                    // Because && binds tighter than ||, the field is emitted when saveJson is
                    // true, or when lastRowUpdated > 0 and the type is String. For example,
                    // saveJson=false, lastRowUpdated=3, String gives emitted; with
                    // lastRowUpdated=0 it is not emitted.
                    if (saveJson || lastRowUpdated > 0 && jsonTargetType == PrimitiveType.String) {
                        emitSyntheticField(
                            this,
                            nodeId,
                            FieldModificationStatus.Added,
                            true
                        )
                    }
                }
            }
            elementScope(introspectionDescriptor.apiKey) {
                // The key is always checked against the OpenAI provider, and the third argument is
                // true only when the selected key is non-empty.
                compileEnrichmentApiKeyDescriptor(
                    SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI,
                    apiKey,
                    !apiKey.isEmpty()
                )
            }
            elementScope(introspectionDescriptor.lastRowUpdated) {
                compileInt(lastRowUpdated)
            }
            elementScope(introspectionDescriptor.rowsBatchSize) {
                compileInt(rowsBatchSize)
            }
            // Filled inside the request-descriptor scope below and then handed to
            // DeclaredMagicColumnNode.
            val compiledUnnestFields = mutableListOf<CompiledUnnestField>()
            val requestDescriptor = elementScope(introspectionDescriptor.requestDescriptor) {
                compileKind(magicColumnNode.requestDescriptor)
                elementScope(
                    magicColumnNode.requestDescriptor.structuredOutput.introspectionDescriptor.manualFields
                ) {
                    // Every unnest field reads from the result column by its compiled name.
                    val sourceColumn = DeclaredColumnReferenceExpression(jsonField.name)
                    manualFields.forEachIndexed { index, field ->
                        val fieldName = field.name
                        // A blank field name falls back to the base "Column". parentColumns is not
                        // extended with these names, so clashes between manual fields themselves
                        // are left to adjustIfDuplicate.
                        val columnName = NameUtils.generateName(fieldName.ifBlank { "Column" }, parentColumns)
                        val fieldType = field.type
                        compiledUnnestFields.add(
                            indexScope(
                                index,
                                jsonPathResolveContext(currentResolveContext, fieldType)
                            ) {
                                // A taken name is adjusted rather than reported; the value exists only after
                                // the JSON column has been filled.
                                val compiled = compileSyntheticField(
                                    columnName,
                                    nodeId,
                                    commitContext,
                                    fieldType,
                                    adjustIfDuplicate = true
                                )
                                // The field name itself is parsed as the JSON path into the result
                                // value, so a field named like a path selects a nested value.
                                val declaredJson = compileJsonPathExpression(
                                    JsonPathExpression.fromExpression(fieldName)
                                )
                                CompiledUnnestField(sourceColumn, declaredJson, compiled, false)
                            }
                        )
                    }
                }
                // The scope yields the descriptor unchanged, and that value becomes
                // requestDescriptor in the compiled node.
                magicColumnNode.requestDescriptor
            }
            val cleanupNodeDictionary = elementScope(introspectionDescriptor.cleanupNodeDictionary) {
                compileFlag(magicColumnNode.cleanupNodeDictionary)
            }
            // hasErrors, hasWarnings, hash and the field collections come from the addNode scope
            // and reflect every scope run above.
            DeclaredMagicColumnNode(
                magicColumnNode,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                sourceTable,
                jsonField,
                saveJson,
                cleanupNodeDictionary,
                compiledUnnestFields,
                prompt,
                requestDescriptor,
                apiKey
            )
        }
    }

    override val introspectionDescriptor: MagicColumnNodeIntrospection
        get() = MagicColumnNodeIntrospection

    /**
     * Read from this instance's request descriptor, so after a modification the new node instance
     * must be used to see updated fields.
     */
    private val manualFields: List<AIFieldDeclaration>
        get() = requestDescriptor.structuredOutput.manualFields

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): MagicColumnNode {
        // Without an enrichment compiler the node is returned untouched and keeps its constructor
        // default key.
        val enrichmentCompiler = initialCreatedOptions.enrichmentCompiler ?: return this
        val defaultApiKey = enrichmentCompiler.getDefaultApiKey(SYSTEM_ENRICHMENT_PROVIDER_ID_OPENAI)
        return transaction.modifyMagicColumnNode(this) {
            // Fall back to the system OpenAI key when no default key is available
            this.apiKey = if (defaultApiKey.isEmpty()) {
                EnrichmentApiKeyDescriptor(
                    EnrichmentApiKeyId.SYSTEM_API_KEY_OPEN_AI,
                    "Tabula Key"
                )
            } else defaultApiKey
        }
    }

    /**
     * The node is reset first. The output column is then renamed only if its name is taken in the
     * connected input node. When the name is free, the reset node is returned with no further
     * modification.
     */
    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle
    ): Node = reset(transaction).run {
        val node = this as MagicColumnNode
        // Names already used by the input node, looked up in the compiled graph by the reference's
        // node id.
        val takenNames = compiledGraph.nodeById(inputNode.nodeId).takenNameSet()
        val newName = NameUtils.newName(takenNames, currentName = outputColumnName)
        if (newName == outputColumnName) node
        else transaction.modifyMagicColumnNode(node) { this.outputColumnName = newName }
    }

    /**
     * Returns a deferred edit rather than applying it. Defaults are taken from the current node
     * when this is called, and all four properties are set in one modification.
     */
    fun updateTargetType(
        indexOfTheRowUpdated: Int = lastRowUpdated,
        newType: FieldType,
        newName: String,
        requestConfigDescriptor: AINodeRequestConfigDescriptor = requestDescriptor
    ): (GraphTransaction) -> Unit = {
        it.modifyMagicColumnNode(this) {
            lastRowUpdated = indexOfTheRowUpdated
            targetType = newType
            outputColumnName = newName
            requestDescriptor = requestConfigDescriptor
        }
    }

    /**
     * Reacts only when the changed path lies under
     * requestDescriptor.structuredOutput.manualFieldsUsed, so other edits leave the node as it is.
     * apply returns this node, and the actual change is made through the transaction.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): Node = apply {
        val structuredOutputPath = propertyPath(introspectionDescriptor.requestDescriptor.identity)
            .appendProperty(
                requestDescriptor.introspectionDescriptor.structuredOutput.identity
            )
        val structuredOutput = requestDescriptor.structuredOutput
        val manualFieldsUsedIntrospection = structuredOutputPath.appendProperty(
            structuredOutput.introspectionDescriptor.manualFieldsUsed.identity
        )
        if (manualFieldsUsedIntrospection.isParentFor(afterChangeBundle.path)) {
            // The switch's value as stored on this node decides the direction: true means the JSON
            // schema is converted into manual fields.
            val switchFromJsonToManual = manualFieldsUsed()
            updateFieldsIfManualSwitcherWasToggled(
                structuredOutput,
                switchFromJsonToManual
            )(transaction)
        }
    }

    /**
     * Update fields if manual switcher was toggled.
     * If [useManualFields] is true, then it's switched from JSON to Manual, otherwise from Manual to JSON.
     * It also updates the target type and the structured output accordingly.
     */
    private fun updateFieldsIfManualSwitcherWasToggled(
        structuredOutput: AIStructuredOutputDescriptor,
        useManualFields: Boolean
    ): (GraphTransaction) -> Unit {
        // Converts between the two structured-output forms and derives the matching target type,
        // while keeping the output column name.
        val promptedSchema = structuredOutput.promptedSchema
        val type: FieldType
        val newStructuredOutput = if (useManualFields) {
            // A blank schema gives an empty object type. Otherwise the text is parsed as JSON, and
            // Json.decodeFromString throws on malformed input.
            type = (if (promptedSchema.schema.isBlank()) {
                ObjectType.empty
            } else {
                Json.decodeFromString<JsonElement>(promptedSchema.schema).convertJsonSchemaToFieldType()
            })
            // An object schema with fields a and b becomes two manual fields. Any non-object type
            // becomes a single field named after promptedSchema.name with that type.
            val fields = if (type is ObjectType) {
                type.fields.map { AIFieldDeclaration.build(it) }
            } else {
                listOf(AIFieldDeclaration(promptedSchema.name, type))
            }
            structuredOutput.copy(fields)
        } else {
            // Manual fields are turned into a JSON schema, and the target type becomes the object
            // built from the same fields.
            val schema = manualFields.map(AIFieldDeclaration::toFieldElement).convertFieldElementToJsonSchema()
            type = manualFieldsToObjectType()
            // A JsonNull schema, for example from converting fields that produce no schema, is
            // stored as an empty string, which the other branch reads as an empty object.
            structuredOutput.copy(
                promptedSchema = promptedSchema.copy(
                    schema = if (schema is JsonNull) "" else Json.encodeToString<JsonElement>(schema)
                )
            )
        }
        // lastRowUpdated keeps its current value through the default argument. Only the type and
        // the structured output change.
        return updateTargetType(
            newType = type,
            newName = outputColumnName,
            requestConfigDescriptor = requestDescriptor.copy(structuredOutput = newStructuredOutput)
        )
    }

    /**
     * Prepare data for external calls.
     * If the update mode is [NextEmptyRow] - return the next empty row.
     * If the update mode is [AllEmptyRows] - return all empty rows.
     * If the update mode is [SelectedRow] - return the selected row.
     * If the update mode is [AllAtOnce] - return all rows.
     * If the update mode is something else - throw an exception.
     */
    override fun prepareDataForExternalCalls(
        compiledNode: DeclaredExternalCallsNode,
        parentNode: CompiledNode,
        providedCell: CellView,
        dictionary: NodeDictionary,
        updateMode: UpdateMode
    ): DataForExternalCalls {
        // Builds every row of the parent's provided fields restricted to the node's input columns,
        // together with the fields actually used.
        val (allData, usedFields) = prepareTableData(
            parentNode.providedFields,
            compiledNode.inputColumns(),
            providedCell
        )
        // Rows are narrowed by the dictionary mapping according to updateMode. lastRowUpdated is
        // passed along for the modes that depend on a row position.
        val selectedData = filterOutDictionaryRows(allData, dictionary.mapping, updateMode, lastRowUpdated)
        // The full row count is passed alongside the selected rows, so callers can tell how much
        // of the table was chosen.
        return DataForExternalCalls(
            selectedData,
            allData.size,
            usedFields,
            false
        )
    }

    /**
     * Returns a deferred edit that stores the inferred type and format through the shared builder.
     */
    override fun setInferredType(type: FieldType, format: String): (GraphTransaction) -> Unit =
        { transaction ->
            transaction.modifyMagicColumnNode(
                this,
                setInferredTargetTypeAndFormatBuilder(type, format)
            )
        }

    /**
     * Each manual field becomes one element of the object type, in declaration order, passed as
     * varargs.
     */
    fun manualFieldsToObjectType(): ObjectType =
        ObjectType(*manualFields.map(AIFieldDeclaration::toFieldElement).toTypedArray())

    fun manualFieldsUsed(): Boolean = requestDescriptor.structuredOutput.useManualFields()
}
