/*
 * Declares a serializable graph node that sends each row of an input table to an external
 * enrichment provider and turns the response into new or merged columns. compile runs inside the
 * commit context: it asks the enrichment compiler for the provider, API key and query, then checks
 * every property in its own element scope. It builds a DeclaredEnrichmentNode that carries the
 * raw-response column, an optional status column, fields unnested by JSON path and input columns
 * to replace. initiate and afterChange refill or reset the query settings through a
 * GraphTransaction builder when the node is created or its provider, query, preselected query name
 * or filter column changes. prepareDataForExternalCalls picks which rows to send.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.api.AuthorizationTypeIntrospection
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.highlighter.EnrichmentCompilerNotProvidedError
import ai.garrovio.core.table.CellView
import ai.garrovio.enrichment.CompiledEnrichmentQuery
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.EnrichmentQueryCategoryIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderParameterInputType
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryFilter
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryIdIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryProperty
import ai.garrovio.enrichment.domain.provider.utils.EnrichmentProviderUtils
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyEnrichmentNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.CompiledUnnestField
import ai.garrovio.graph.declared.nodes.DeclaredEnrichmentNode
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.base.EnrichmentProvidingNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.builders.EnrichmentNodeBuilder
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.dictionary.ProcessingRow
import ai.garrovio.graph.nodes.dictionary.filterOutDictionaryRows
import ai.garrovio.graph.nodes.dictionary.filterValueIsEmpty
import ai.garrovio.graph.nodes.dictionary.isValueEmpty
import ai.garrovio.graph.nodes.introspection.EnrichmentNodeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.getResultFieldType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import kotlin.LazyThreadSafetyMode

/**
 * Every constructor default comes from an introspection descriptor or a DictionaryProvidingNode
 * constant, so a declaration that has only an id still deserializes; the SerialName is the type
 * tag written in polymorphic JSON. All properties are vals, so edits go through
 * modifyEnrichmentNode and produce a new instance.
 */
@Serializable
@SerialName("EnrichmentNode")
data class EnrichmentNode(
  override val id: NodeId,
  override val version: Int = 1,
  override val name: String = StringTypeIntrospection.defaultValue,
  override val x: Int = IntTypeIntrospection.defaultValue,
  override val y: Int = IntTypeIntrospection.defaultValue,
  override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
  override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
  override val enrichmentProvider: EnrichmentProviderDescriptor = EnrichmentProviderDescriptorIntrospection.defaultValue,
  override val apiKey: EnrichmentApiKeyDescriptor = EnrichmentApiKeyDescriptorIntrospection.defaultValue,
  override val query: EnrichmentProviderQueryId = EnrichmentProviderQueryIdIntrospection.defaultValue,
  override val category: EnrichmentQueryCategory = EnrichmentQueryCategoryIntrospection.defaultValue,
  val preselectedQueryName: String = StringTypeIntrospection.defaultValue,
  override val queryParameters: List<EnrichmentProviderQueryParameterDescriptor> = emptyList(),
  val expandedQueryParameters: List<String> = emptyList(),
  override val resultFields: List<EnrichmentProviderQueryProperty> = emptyList(),
  val doUpdate: Boolean = BooleanTypeIntrospection.defaultValue,
  val columnToFilterBy: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
  override val saveJson: Boolean = BooleanTypeIntrospection.defaultValue,
  override val showStatusColumn: Boolean = true,
  override val rowsBatchSize: Int = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE,
  override val lastRowUpdated: Int = DictionaryProvidingNode.DEFAULT_LAST_UPDATE,
  override val targetType: FieldType = ObjectType.empty,
  override val format: String = StringTypeIntrospection.defaultValue,
  override val cleanupNodeDictionary: Boolean = BooleanTypeIntrospection.defaultValue,
) : CleanupNode, DictionaryProvidingNode, EnrichmentProvidingNode {
    // The same descriptor object gives the element scopes in compile and the property paths that
    // afterChange compares against.
    override val introspectionDescriptor: EnrichmentNodeIntrospection
        get() = EnrichmentNodeIntrospection

    // Transient keeps this out of serialized JSON, and the lazy caches the isEnrichmentFilled
    // result once per instance, which holds because the instance is immutable. Mode NONE means the
    // first read is not guarded against concurrent access.
    @Transient
    val isFilled: Boolean by lazy(LazyThreadSafetyMode.NONE) { isEnrichmentFilled() }

    // Compared against the category introspection default, the same value afterChange uses to pick
    // the reset branch when the provider changes.
    @Transient
    val isDefaultCategory: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        category == EnrichmentQueryCategoryIntrospection.defaultValue
    }

    // A category without its own title falls back to the DictionaryProvidingNode implementation,
    // named explicitly through the qualified super call.
    override val uiTitle: String
        get() = category.uiTitle ?: super<DictionaryProvidingNode>.uiTitle

    // Takes the first available of three: the user-given name, the category's UI name, then the
    // descriptor's default name.
    override val uiName: String
        get() = name.ifEmpty { category.uiName ?: introspectionDescriptor.defaultName }

    // Collects the table node ids referenced by query parameters, skipping empty ids, and then
    // adds the input node. The HashSet removes duplicates: parameters on tables A, A and B with
    // input C give {A, B, C}. The input node id is added even when it is empty.
    override fun dependsOn(): Set<NodeId> {
        return queryParameters.filterNot { it.table.nodeId.isEmpty() }.mapTo(HashSet()) { it.table.nodeId } +
                inputNode.nodeId
    }

    // Everything runs inside commitContext.addNode, and the order of steps matters. The saveJson
    // scope produces the input table fields and names that the status column, the unnests,
    // updatedFields and emitParentTableFields all rely on. hasErrors and hasWarnings are read at
    // the very end, so they include the highlighters added by every scope before them.
    override fun compile(commitContext: CommitContext): DeclaredEnrichmentNode {
        val node = this
        val nodeId = node.id
        return commitContext.addNode(node) {
            // With no compiler, an error highlighter is attached and compilation continues against
            // a default CompiledEnrichmentQuery, so the node still yields a declaration that
            // carries the error.
            val enrichmentCompiler = commitContext.enrichmentCompiler
            val enrichmentProviderDescriptor = node.enrichmentProvider
            val (apiKey, provider, query) = if (enrichmentCompiler != null) {
                enrichmentCompiler.compileEnrichmentQuery(
                    enrichmentProviderDescriptor.id,
                    node.apiKey.id,
                    node.query,
                )
            } else {
                addHighlighterToScope(EnrichmentCompilerNotProvidedError("Enrichment Compiler not provided in commit context"))
                CompiledEnrichmentQuery()
            }

            // Each property is compiled in its own element scope, so any diagnostic it raises is
            // attached to that property.
            elementScope(introspectionDescriptor.category) {
                compileKind(node.category)
            }
            elementScope(introspectionDescriptor.preselectedQueryName) {
                compileString(node.preselectedQueryName)
            }

            elementScope(introspectionDescriptor.enrichmentProvider) {
                elementScope(enrichmentProviderDescriptor.introspectionDescriptor.id) {
                    // The provider id counts as valid only when the compiler resolved a provider
                    // with a non-empty id.
                    compileEnrichmentProviderId(enrichmentProviderDescriptor.id, provider.id.isNotEmpty())
                }
            }
            elementScope(introspectionDescriptor.apiKey) {
                // The key passes if the stored descriptor is a demo key or the compiler returned a
                // non-empty key for it.
                compileEnrichmentApiKeyDescriptor(
                    provider.id,
                    node.apiKey,
                    node.apiKey.isDemo || apiKey.isNotEmpty(),
                )
            }

            elementScope(introspectionDescriptor.query) {
                // The stored query id is checked against whether the compiler found that query for
                // this provider and key.
                compileEnrichmentProviderQuery(node.query, query.exists)
            }
            elementScope(introspectionDescriptor.expandedQueryParameters) {
                // Each expanded group name gets its own index scope, so a diagnostic points to
                // that list element.
                for ((index, groupName) in node.expandedQueryParameters.withIndex()) {
                    indexScope(index) {
                        compileString(groupName)
                    }
                }
            }
            // Gathers the column names that the request parameters read, keeping first-seen order
            // and dropping repeats. It is later passed to emitParentTableFields as part of the
            // used columns.
            val usedNamesInRequest = LinkedHashSet<String>()
            val orgTable = node.inputNode
            val (mappedQueryParameters, callInfo) =
                elementScope(introspectionDescriptor.queryParameters) {
                    val parameters =
                        node.queryParameters.mapIndexed { index, parameter ->
                            indexScope(index) {
                                // Finds the compiled query's filter definition with the same id.
                                // An id the query no longer has falls back to the empty filter
                                // instead of stopping compilation.
                                val property: EnrichmentProviderQueryFilter =
                                    query.queryParameters.firstOrNull { it.id == parameter.id }
                                        ?: EnrichmentProviderQueryFilter.empty
                                val compilableParameter =
                                    if (property.inputType === EnrichmentProviderParameterInputType.ColumnSelector) {
                                        parameter.copy(
                                            table = orgTable,
                                        )
                                    } else {
                                        parameter
                                    }
                                // Only parameters that actually name a column add to the used-name
                                // set.
                                if (!compilableParameter.column.isEmpty()) {
                                    usedNamesInRequest.add(compilableParameter.column.columnName)
                                }
                                compileEnrichmentFilter(
                                    compilableParameter,
                                    property,
                                )
                            }
                        }

                    // The external call is described by the query's path, body and method, the
                    // provider's common headers combined with the query's own, and the default
                    // authorization type, compiled against the input table.
                    val path = query.path
                    val headers = provider.commonHeaders + query.headers
                    val externalAPIInfo =
                        compileExternalAPIInfo(
                            externalAPIInfo =
                                ExternalAPIInfo(
                                    authType = AuthorizationTypeIntrospection.defaultValue,
                                    path = path,
                                    headers = headers,
                                    body = query.body,
                                    method = query.method,
                                ),
                            inputNode = orgTable,
                        )
                    // This pair is destructured into mappedQueryParameters and callInfo above.
                    parameters to externalAPIInfo
                }
            elementScope(introspectionDescriptor.doUpdate) {
                compileFlag(node.doUpdate)
            }

            // The filter column resolves against the input table's node, so its name must be a
            // column of that table.
            val columnToFilterByDeclared =
                elementScope(
                    elementProperty = introspectionDescriptor.columnToFilterBy,
                    resolveContext =
                        nodeReferenceResolveContext(
                            currentResolveContext,
                            orgTable.nodeId,
                        ),
                ) {
                    compileColumnExpression(node.columnToFilterBy, true)
                }

            // When the query was not found, none of the synthetic output columns below are
            // emitted.
            val queryFound = query.exists

            val (jsonField, oldFields, oldFieldsNames) =
                elementScope(introspectionDescriptor.saveJson) {
                    compileFlag(node.saveJson)

                    // These are the input table's compiled fields. Their name set is used to avoid
                    // name clashes and, by its size, as the position just after the last input
                    // column.
                    val tableFields: List<CompiledField> = compileTableFieldsList(orgTable.nodeId)
                    val tableFieldsNames: HashSet<String> = tableFields.mapTo(HashSet()) { it.name }
                    // The response column name is derived from the provider name and made unique
                    // against the input table's column names.
                    val responseJsonColumnName =
                        NameUtils.generateName(
                            EnrichmentProviderUtils.responseColumnName(name = provider.name),
                            tableFieldsNames,
                        )

                    // The response field is always created because the unnests below name it as
                    // their source. It is emitted as an added column at the end of the input
                    // fields only when the query exists and saveJson is set; otherwise it is
                    // returned without being emitted.
                    val responseJsonField =
                        createCompiledField(
                            responseJsonColumnName,
                            nodeId,
                            commitContext,
                            node.targetType,
                        ).let { v ->
                            if (queryFound && node.saveJson) {
                                postponedEmitSyntheticField(
                                    compiledField = v,
                                    nodeId = nodeId,
                                    modificationStatus = FieldModificationStatus.Added,
                                    existingFields = tableFieldsNames,
                                    emitAt = tableFieldsNames.size,
                                    true,
                                )
                            } else {
                                v
                            }
                        }
                    Triple(responseJsonField, tableFields, tableFieldsNames)
                }

            elementScope(introspectionDescriptor.targetType) {
                compileKind(node.targetType)
            }

            // The status column is a String column placed after the input fields and adjusted if
            // its name is already taken. It is null when the status column is hidden or the query
            // was not found.
            val statusColumn: CompiledField? =
                elementScope(introspectionDescriptor.showStatusColumn) {
                    val showStatus = node.showStatusColumn
                    compileFlag(showStatus)

                    if (queryFound && showStatus) {
                        val name = EnrichmentProviderUtils.statusColumnName(name = provider.name)

                        // This is the number of input fields, so an input table with 5 columns
                        // gives position 5, just after the last one.
                        val emitAt = oldFieldsNames.size
                        val type = PrimitiveType.String
                        compilePostponedSyntheticField(
                            columnName = name,
                            nodeId = nodeId,
                            commitContext = commitContext,
                            type = type,
                            existingFields = oldFieldsNames,
                            emitAt = emitAt,
                            adjustIfDuplicate = true,
                        )
                    } else {
                        null
                    }
                }

            // Turns each selected result field into a CompiledUnnestField that reads the response
            // column through its JSON path, compiled against the input table's resolve context.
            val unnests =
                elementScope(
                    elementProperty = introspectionDescriptor.resultFields,
                    resolveContext =
                        nodeReferenceResolveContext(
                            currentResolveContext,
                            orgTable.nodeId,
                        ),
                ) {
                    // This refers to the response column by its generated name, so every unnest
                    // reads from the same column.
                    val jsonDeclaredField = DeclaredColumnReferenceExpression(jsonField.name)
                    node.resultFields.withIndex().mapNotNull { (index, field) ->
                        val columnName = field.name
                        // Reading the field's introspection descriptor uses a deprecated member,
                        // and the suppression keeps that from producing a warning.
                        @Suppress("DEPRECATION")
                        val introspection = field.introspectionDescriptor
                        indexScope(index) {
                            elementScope(introspection.isSelected) {
                                // isSelected is compiled before the skip check, so a deselected
                                // field still has its flag checked.
                                compileFlag(field.isSelected)
                            }
                            if (!field.isSelected) {
                                // Deselected fields become null and are dropped by mapNotNull. The
                                // indexes come from withIndex before that filtering, so each scope
                                // index still matches the field's position in resultFields.
                                return@indexScope null
                            }

                            elementScope(introspection.name) {
                                compileString(columnName)
                            }
                            // The JSON path is compiled in a context typed by the response
                            // column's type, so each path step is checked against that type.
                            val jsonPathExpression = field.path.expression
                            val jsonPathExpressionDeclared =
                                elementScope(
                                    introspection.path,
                                    jsonPathResolveContext(
                                        currentResolveContext,
                                        jsonField.type,
                                    ),
                                ) {
                                    compileJsonPathExpression(JsonPathExpression(jsonPathExpression))
                                }
                            // The output type comes from the path elements, the field's declared
                            // type and the target type.
                            val type =
                                getResultFieldType(
                                    pathElements = field.path.pathElements,
                                    declaredFieldType = field.type,
                                    originalFieldType = targetType,
                                )
                            // A result field merges into an existing column only when doUpdate is
                            // set and the input table has a column with the same name whose type
                            // strictly converts to the new type. For example, an input String
                            // column "email" and a String result "email" with doUpdate merge into
                            // one column; with doUpdate off, "email" is emitted as a new column
                            // instead.
                            val actuallyUpdatesOldField =
                                node.doUpdate && isSameField(oldFieldsNames, oldFields, columnName, type)
                            val resultFieldType =
                                if (actuallyUpdatesOldField) {
                                    // A merged column takes the common type of its old and new
                                    // types.
                                    calculateResultType(oldFields, columnName, type)
                                } else {
                                    type
                                }
                            elementScope(introspection.type) {
                                compileKind(resultFieldType)
                            }

                            var compiledField =
                                createCompiledField(
                                    columnName,
                                    nodeId,
                                    commitContext,
                                    resultFieldType,
                                )
                            // New columns are emitted as added synthetic fields after the input
                            // columns. Merged columns are only compiled here, because they reach
                            // the output later as replacements through updatedFields.
                            if (queryFound && (!actuallyUpdatesOldField)) {
                                compiledField =
                                    postponedEmitSyntheticField(
                                        compiledField = compiledField,
                                        nodeId = nodeId,
                                        modificationStatus = FieldModificationStatus.Added,
                                        existingFields = oldFieldsNames,
                                        emitAt = oldFieldsNames.size,
                                        true,
                                    )
                            } else {
                                compileCompiledField(compiledField)
                            }
                            // Each unnest writes one value per row into its target field;
                            // shouldExpand is false.
                            CompiledUnnestField(
                                sourceColumn = jsonDeclaredField,
                                jsonPath = jsonPathExpressionDeclared,
                                targetField = compiledField,
                                shouldExpand = false,
                            )
                        }
                    }
                }

            // With doUpdate and a found query, each unnest target that matches an existing input
            // column becomes a CompiledNewField that replaces the column of the same name. The
            // match is checked again on the target's type, which is already the common type for
            // merged fields.
            val updatedFields =
                if (queryFound && node.doUpdate) {
                    unnests
                        .asSequence()
                        .map { unnest ->
                            unnest.targetField
                        }.filter { field -> isSameField(oldFieldsNames, oldFields, field.name, field.type) }
                        .mapTo(ArrayList()) { field ->
                            val name = field.name
                            val type = calculateResultType(oldFields, name, field.type)
                            // The replacement value is an empty value expression carrying the
                            // common type.
                            val value = DeclaredValueExpression.empty.copy(type = type)
                            CompiledNewField(
                                newField = field,
                                replacedFieldName = name,
                                value = value,
                            )
                        }
                } else {
                    emptyList()
                }

            // Compiles the input reference and emits the parent table's fields. The used columns
            // are the request's columns plus the filter column, and updatedFields supplies
            // replacements for the merged columns.
            val tableRef: CompiledNodeReference =
                elementScope(introspectionDescriptor.inputNode) {
                    val tableRef = compileNodeReference(orgTable)
                    val usedFields =
                        buildSet {
                            addAll(usedNamesInRequest)
                            // A blank filter column name is not counted as a used column.
                            if (columnToFilterByDeclared.name.isNotBlank()) {
                                add(columnToFilterByDeclared.name)
                            }
                        }

                    emitParentTableFields(
                        sourceNode = orgTable,
                        usedColumns = usedFields,
                        newFieldsToEmit = updatedFields,
                        sourceFieldsAlreadyCompiled = oldFields,
                    )
                    tableRef
                }
            elementScope(introspectionDescriptor.rowsBatchSize) {
                compileInt(node.rowsBatchSize)
            }
            elementScope(introspectionDescriptor.lastRowUpdated) {
                compileInt(node.lastRowUpdated)
            }
            val compiledCleanupNodeDictionary =
                elementScope(introspectionDescriptor.cleanupNodeDictionary) {
                    compileFlag(node.cleanupNodeDictionary)
                }
            // Built last, so hasErrors, hasWarnings and the provided-field collections reflect
            // every scope above.
            DeclaredEnrichmentNode(
                declaration = node,
                hasErrors = hasErrors(),
                hasWarnings = hasWarnings(),
                hashId = hash,
                providedFields = getResultFieldsCollection(),
                fieldsMetaInfo = getFieldsMetaInfoCollection(),
                dependsOnTable = tableRef,
                statusField = statusColumn,
                outputField = jsonField,
                saveRawResponse = node.saveJson,
                mergeExistingColumns = node.doUpdate,
                unnestFields = unnests,
                cleanupNodeDictionary = compiledCleanupNodeDictionary,
                enrichmentProviderQuery = query,
                externalAPIInfo = callInfo,
                filterBy = columnToFilterByDeclared,
                queryParameters = mappedQueryParameters,
                apiKey = node.apiKey,
            )
        }
    }

    // Checking the name set first rejects unknown names cheaply. A match then needs one old field
    // with that exact name whose type strictly converts to the given type.
    private fun isSameField(
        oldFieldsNames: HashSet<String>,
        oldFields: List<CompiledField>,
        name: String,
        type: FieldType,
    ): Boolean =
        oldFieldsNames.contains(name) &&
            oldFields.any {
                it.name == name && ExpressionTypeUtils.isStrictlyConvertibleTo(it.type, type)
            }

    // Uses the first old field that passes the same test as isSameField and returns the common
    // type of the new type and that field's type. When no common type can be computed,
    // PrimitiveType.default is returned.
    private fun calculateResultType(
        oldFields: List<CompiledField>,
        name: String,
        type: FieldType,
    ): FieldType {
        val matchingOldField =
            oldFields.find {
                it.name == name && ExpressionTypeUtils.isStrictlyConvertibleTo(it.type, type)
            }
        return ExpressionTypeUtils.calculateCommonType(type, matchingOldField?.type) ?: PrimitiveType.default
    }

    // Runs when the node is created. If the options carry both a compiler and enrichment
    // attributes, the node takes the provider's default API key and the compiled query, with the
    // given provider id and selected attributes. Otherwise only the default expanded groups, the
    // visible status column, the default last row and an optional category are set.
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): EnrichmentNode {
        val enrichmentCompiler = initialCreatedOptions.enrichmentCompiler
        val enrichmentAttributes = initialCreatedOptions.enrichmentAttributes
        if (enrichmentCompiler != null && enrichmentAttributes != null) {
            val defaultApiKey = enrichmentCompiler.getDefaultApiKey(enrichmentAttributes.providerId)
            val enrichmentQuery =
                enrichmentCompiler.compileEnrichmentQuery(
                    enrichmentAttributes.providerId,
                    defaultApiKey.id,
                    enrichmentAttributes.queryId,
                )

            return applyEnrichmentQuery(
                transaction = transaction,
                enrichmentQuery = enrichmentQuery.query,
                enrichmentApiKey = defaultApiKey,
                enrichmentProviderId = enrichmentAttributes.providerId,
                selectedAttributes = enrichmentAttributes.attributes,
            )
        } else {
            return transaction.modifyEnrichmentNode(this) {
                this.expandedQueryParameters = DEFAULT_EXPANDED_GROUPS
                this.showStatusColumn = true
                this.lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE

                initialCreatedOptions.enrichmentQueryCategory?.let { category ->
                    this.category = category
                }
            }
        }
    }

    // Reacts to an edit of the property at afterChangeBundle.path. Nothing changes while no input
    // table is connected or when the path is one that should be skipped.
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): Node {
        val path = afterChangeBundle.path
        if (inputNode.nodeId.isEmpty() || skipPathPropertyProcessing(path)) {
            return this
        }

        val enrichmentCompiler = afterChangeBundle.enrichmentCompiler
        // Only reached with an input table connected and a path that was not skipped; a missing
        // compiler then throws IllegalArgumentException.
        require(enrichmentCompiler != null) {
            "Enrichment compiler not provided for afterChange of EnrichmentNode"
        }

        // Choosing a non-default filter column turns on merging into existing columns and returns
        // right away, before any query handling.
        val columnToFilterByPath = propertyPath(introspectionDescriptor.columnToFilterBy.identity)
        val defaultColumnToFilterBy =
            introspectionDescriptor.columnToFilterBy.propertyType.defaultValue
        if (path == columnToFilterByPath && columnToFilterBy != defaultColumnToFilterBy) {
            return transaction.modifyEnrichmentNode(this) {
                this.doUpdate = true
            }
        }

        val preselectedQueryNamePath = propertyPath(introspectionDescriptor.preselectedQueryName.identity)
        val enrichmentProviderPath = propertyPath(introspectionDescriptor.enrichmentProvider.identity)
        val queryPath = propertyPath(introspectionDescriptor.query.identity)

        val enrichmentProviderId = enrichmentProvider.id

        // The default key for the current provider is looked up before the when, for the provider
        // and query branches.
        val defaultEnrichmentApiKeyDescriptor = enrichmentCompiler.getDefaultApiKey(enrichmentProviderId)

        return when {
            // Changing the preselected query name resets the provider and API key to their
            // defaults and clears all query settings.
            path == preselectedQueryNamePath -> {
                applyInitialFields(
                    transaction = transaction,
                    defaultApiKey = EnrichmentApiKeyDescriptorIntrospection.defaultValue,
                    enrichmentProviderDescriptor = EnrichmentProviderDescriptorIntrospection.defaultValue,
                )
            }

            // The chosen category decides how a query is picked for the new provider. The default
            // category clears the query settings. VERIFY_EMAILS looks up the provider's query for
            // that category, while the company and people categories look one up by
            // preselectedQueryName. If no query is found the settings are cleared, and any other
            // category leaves the node unchanged.
            path == enrichmentProviderPath -> {
                // preselect default enrichment query if enrichment provider changed
                when (category) {
                    EnrichmentQueryCategoryIntrospection.defaultValue -> applyInitialFields(transaction, defaultEnrichmentApiKeyDescriptor)
                    EnrichmentQueryCategory.VERIFY_EMAILS -> {
                        val queryByCategory =
                            enrichmentCompiler.getEnrichmentQueryByCategory(
                                enrichmentProviderId,
                                category,
                            )
                        if (queryByCategory == null) {
                            return applyInitialFields(transaction, defaultEnrichmentApiKeyDescriptor)
                        }
                        applyEnrichmentQuery(transaction, queryByCategory, defaultEnrichmentApiKeyDescriptor)
                    }
                    EnrichmentQueryCategory.ENRICH_COMPANIES, EnrichmentQueryCategory.ENRICH_PEOPLE -> {
                        val defaultAttributes = enrichmentCompiler.getEnrichmentQueryByName(enrichmentProviderId, preselectedQueryName)
                        if (defaultAttributes == null) {
                            return applyInitialFields(transaction, defaultEnrichmentApiKeyDescriptor)
                        }
                        applyEnrichmentQuery(transaction, defaultAttributes, defaultEnrichmentApiKeyDescriptor)
                    }
                    else -> this
                }
            }

            // The stored query is recompiled with the current provider and key. A null key
            // argument keeps the stored key, so the default key replaces it only when the stored
            // one is empty.
            path == queryPath -> {
                // apply the selected query and set the default api key if none is set
                val enrichmentQuery = enrichmentCompiler.compileEnrichmentQuery(enrichmentProviderId, apiKey.id, query)
                val apiKeyActual = if (apiKey.isEmpty()) defaultEnrichmentApiKeyDescriptor else null
                applyEnrichmentQuery(
                    transaction = transaction,
                    enrichmentQuery = enrichmentQuery.query,
                    enrichmentApiKey = apiKeyActual,
                )
            }

            else -> this
        }
    }

    companion object {
        /**
         * These two group names are the parameter groups expanded by default; initiate and both
         * apply methods set the list again.
         */
        const val UNKNOWN_CATEGORY_GROUP_NAME = "Inputs"
        private val DEFAULT_EXPANDED_GROUPS = listOf<String>(UNKNOWN_CATEGORY_GROUP_NAME, "Output")
    }

    // Overwrites every query setting from the given query. The provider and key change only when a
    // non-null value is passed. Parameters and result fields are rebuilt from the query, with each
    // output property passed through withAttributes with the selected attributes. Merging, the
    // filter column and the last row go back to their defaults, while rowsBatchSize keeps its
    // value.
    private fun applyEnrichmentQuery(
        transaction: GraphTransaction,
        enrichmentQuery: EnrichmentProviderQuery,
        enrichmentApiKey: EnrichmentApiKeyDescriptor?,
        enrichmentProviderId: EnrichmentProviderId? = null,
        selectedAttributes: Set<String> = emptySet(),
    ): EnrichmentNode =
        transaction.modifyEnrichmentNode(this) {
            if (enrichmentProviderId != null) {
                this.enrichmentProvider =
                    EnrichmentProviderDescriptor(
                        id = enrichmentProviderId,
                    )
            }

            if (enrichmentApiKey != null) {
                this.apiKey = enrichmentApiKey
            }

            this.query = enrichmentQuery.id
            this.queryParameters =
                enrichmentQuery.queryParameters.map {
                    EnrichmentProviderQueryParameterDescriptor.fromEnrichmentQueryParameter(it)
                }
            this.expandedQueryParameters = DEFAULT_EXPANDED_GROUPS
            this.resultFields =
                enrichmentQuery.outputProperties.map { property ->
                    property.withAttributes(selectedAttributes)
                }
            this.doUpdate = false
            this.showStatusColumn = true
            this.columnToFilterBy =
                ColumnReferenceExpressionIntrospection.defaultValue
            this.lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
        }

    // Clears the query, its parameters and its result fields and always sets the given key. Unlike
    // applyEnrichmentQuery, it also resets rowsBatchSize. The provider is replaced only when a
    // descriptor is passed.
    private fun applyInitialFields(
        transaction: GraphTransaction,
        defaultApiKey: EnrichmentApiKeyDescriptor,
        enrichmentProviderDescriptor: EnrichmentProviderDescriptor? = null,
    ): EnrichmentNode =
        transaction.modifyEnrichmentNode(this) {
            if (enrichmentProviderDescriptor != null) {
                this.enrichmentProvider = enrichmentProviderDescriptor
            }

            this.apiKey = defaultApiKey

            this.query = EnrichmentProviderQueryIdIntrospection.defaultValue
            this.queryParameters = emptyList()
            this.expandedQueryParameters = DEFAULT_EXPANDED_GROUPS
            this.resultFields = emptyList()
            this.doUpdate = false
            this.showStatusColumn = true
            this.columnToFilterBy =
                ColumnReferenceExpressionIntrospection.defaultValue
            this.rowsBatchSize = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE
            this.lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
        }

    // Returns a deferred action that records the index of the last updated row once the caller
    // applies it to a transaction.
    fun updateLastRow(indexOfTheRowUpdated: Int): (GraphTransaction) -> Unit =
        { transaction ->
            transaction.modifyEnrichmentNode(this) { this.lastRowUpdated = indexOfTheRowUpdated }
        }

    override fun prepareDataForExternalCalls(
        compiledNode: DeclaredExternalCallsNode,
        parentNode: CompiledNode,
        providedCell: CellView,
        dictionary: NodeDictionary,
        updateMode: UpdateMode,
    ): DataForExternalCalls {
        // Throws IllegalArgumentException if the compiled node is not the enrichment declaration.
        require(compiledNode is DeclaredEnrichmentNode)

        // A filter column is used only when the stored expression is non-empty, and then under its
        // compiled name.
        val filterByColumn = if (columnToFilterBy.expression.isNotEmpty()) compiledNode.filterBy.name else null
        // The filter column is requested as an extra column, so its values are read even when no
        // request parameter uses it.
        val (allData, usedFields) =
            prepareTableData(
                inputNodesProvidedFields = parentNode.providedFields,
                inputColumns =
                    compiledNode.inputColumns(),
                providedCell = providedCell,
                additionalColumns = listOfNotNull(filterByColumn),
            )

        // This is the filter column's position in the row values, or -1 when it is not present.
        val filterColumnIndex =
            if (filterByColumn != null) {
                usedFields.indexOfFirst { it.name == filterByColumn }
            } else {
                -1
            }
        // Each query parameter destructures into a definition and a column. Only required
        // parameters whose column is in usedFields give an index. For example, with used fields
        // [name, domain, email] and a required parameter on domain, the result is [1].
        val requiredParamsIndexes =
            compiledNode.queryParameters.mapNotNull { (p, _, c) ->
                (if (p.isRequired && c != null) usedFields.indexOfFirst { it.name == c.name } else -1)
                    .takeIf { it != -1 }
            }
        var emptyInputPresent = false
        // Returns true for rows to skip. A row whose filter-column value is already filled is
        // skipped without being counted as empty input. Otherwise the row is skipped when any
        // required input is empty, and emptyInputPresent is then set. The flag changes as
        // filterOutDictionaryRows calls this lambda, so it is read only afterwards.
        val skipRow = { row: List<Pair<FieldType, Any?>> ->
            val rowIsFilled =
                if (filterColumnIndex > -1) {
                    !filterValueIsEmpty(row.getOrNull(filterColumnIndex)?.second)
                } else {
                    false
                }
            if (rowIsFilled) {
                true
            } else {
                val requiredFieldIsEmpty =
                    requiredParamsIndexes.isNotEmpty() && requiredParamsIndexes.any { isValueEmpty(row, it) }
                emptyInputPresent = emptyInputPresent || requiredFieldIsEmpty
                requiredFieldIsEmpty
            }
        }
        // The count is 1 when a filter column was added and 0 otherwise; it is passed on to
        // filterOutDictionaryRows.
        val filterColumnsCount = filterByColumn?.let { 1 } ?: 0
        val selectedData =
            filterOutDictionaryRows(
                allData,
                dictionary.mapping,
                updateMode,
                lastRowUpdated,
                filterColumnsCount,
                skipRow,
            )

        // A local holder for the rows and fields chosen by the branches below.
        data class PartedSelectedData(
            val selectedData: List<ProcessingRow>,
            val usedFields: List<CompiledField>,
        )

        // When the filter column was added only for filtering and is not one of the node's input
        // columns, it is removed from every row and from usedFields, so the sent data holds just
        // the request columns. For example, values [a, b, c] with the filter at index 1 become [a,
        // c].
        val (modifiedSelectedData, modifiedUsedFields) =
            if (
                filterByColumn != null &&
                compiledNode.inputColumns().contains(filterByColumn).not()
            ) {
                // An index of -1 means the column was not found, so the rows are left unchanged.
                if (filterColumnIndex != -1) {
                    PartedSelectedData(
                        selectedData =
                            selectedData.map { processingRow ->
                                processingRow.copy(
                                    values =
                                        processingRow.values.take(filterColumnIndex) +
                                            processingRow.values.drop(filterColumnIndex + 1),
                                )
                            },
                        usedFields = usedFields.take(filterColumnIndex) + usedFields.drop(filterColumnIndex + 1),
                    )
                } else {
                    PartedSelectedData(
                        selectedData = selectedData,
                        usedFields = usedFields,
                    )
                }
            } else {
                PartedSelectedData(
                    selectedData = selectedData,
                    usedFields = usedFields,
                )
            }

        // allRowsCount is taken from the data before any rows were filtered out.
        return DataForExternalCalls(
            selectedData = modifiedSelectedData,
            allRowsCount = allData.size,
            usedFields = modifiedUsedFields,
            emptyInputPresent = emptyInputPresent,
        )
    }

    // Returns a deferred action that applies the inferred type and format to the builder.
    override fun setInferredType(
        type: FieldType,
        format: String,
    ): (GraphTransaction) -> Unit =
        { transactionBuilder ->
            val applyTypeAndFormat = setInferredTargetTypeAndFormatBuilder(type, format)

            transactionBuilder.modifyEnrichmentNode(this) {
                applyTypeAndFormat(this)
                // This runs after applyTypeAndFormat, so the result field types are recalculated
                // within the same modification.
                updateResultFieldTypes()
            }
        }

    // Recomputes each result field's type from its path elements, its declared type and
    // targetType, and replaces the list with copies that carry the new types.
    fun EnrichmentNodeBuilder.updateResultFieldTypes() {
        val resultFields =
            this.resultFields.map {
                val type =
                    getResultFieldType(
                        pathElements = it.path.pathElements,
                        declaredFieldType = it.type,
                        originalFieldType = targetType,
                    )
                it.copy(type = type)
            }

        this.resultFields = resultFields
    }
}
