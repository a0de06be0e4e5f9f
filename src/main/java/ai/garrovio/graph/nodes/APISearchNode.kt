/*
 * Describes a search against an external enrichment provider and turns the search results into
 * table columns. compile passes the node through commitContext.addNode and resolves its provider,
 * API key and query with the enrichment compiler. It then declares the optional status and
 * response columns and one unnested column per chosen result field. initiate and afterChange
 * rebuild the node through a GraphTransaction when creation attributes, the category or the
 * provider change, copying parameters, outputs and batch defaults from the chosen search query.
 * Run progress (lastRowUpdated, totalRecords, lastRunMode) is changed only by the returned
 * transaction lambdas and by reset, and prepareTableData turns the provided cell into per-row
 * values for the external calls.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.api.AuthorizationTypeIntrospection
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.EnrichmentCompilerNotProvidedError
import ai.garrovio.core.table.CellView
import ai.garrovio.enrichment.CompiledEnrichmentQuery
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.EnrichmentQueryCategoryIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryFilter
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryIdIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryProperty
import ai.garrovio.enrichment.domain.provider.utils.EnrichmentProviderUtils
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyAPISearchNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.CompiledUnnestField
import ai.garrovio.graph.declared.nodes.DeclaredAPISearchNode
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.base.BaseNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.base.EnrichmentProvidingNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.nodes.builders.APISearchNodeBuilder
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.dictionary.PreparedTableData
import ai.garrovio.graph.nodes.dictionary.ProcessingRow
import ai.garrovio.graph.nodes.introspection.APISearchNodeIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.api.external.NeverRuns
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.getResultFieldType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is a val with a default, so a node can be built or deserialized from its id
 * alone. All changes go through transaction.modifyAPISearchNode, which returns a node instead of
 * mutating this one.
 */
@Serializable
@SerialName("APISearchNode")
data class APISearchNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val enrichmentProvider: EnrichmentProviderDescriptor = EnrichmentProviderDescriptorIntrospection.defaultValue,
    override val apiKey: EnrichmentApiKeyDescriptor = EnrichmentApiKeyDescriptorIntrospection.defaultValue,
    override val category: EnrichmentQueryCategory = EnrichmentQueryCategoryIntrospection.defaultValue,
    val subcategory: String = StringTypeIntrospection.defaultValue,
    override val query: EnrichmentProviderQueryId = EnrichmentProviderQueryIdIntrospection.defaultValue,
    val maxRowsPerSearch: Int = 1_000,
    override val queryParameters: List<EnrichmentProviderQueryParameterDescriptor> = listOf(),
    val expandedFilterCategories: List<String> = listOf(),
    override val resultFields: List<EnrichmentProviderQueryProperty> = listOf(),
    override val showStatusColumn: Boolean = BooleanTypeIntrospection.defaultValue,
    override val rowsBatchSize: Int = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE,
    override val lastRowUpdated: Int = DictionaryProvidingNode.DEFAULT_LAST_UPDATE,
    val lastRunMode: UpdateMode = NeverRuns,
    val totalRecords: Int = IntTypeIntrospection.defaultValue,
    override val targetType: FieldType = ObjectType.empty,
    override val format: String = StringTypeIntrospection.defaultValue,
    override val saveJson: Boolean = BooleanTypeIntrospection.defaultValue,
    override val cleanupNodeDictionary: Boolean = BooleanTypeIntrospection.defaultValue
) : BaseNode, DictionaryProvidingNode, EnrichmentProvidingNode {
    // Declared in the body rather than the constructor, so it takes no part in equals, hashCode or
    // copy. It is computed at most once per instance, which holds because the node never changes.
    val isFilled: Boolean by lazy { isEnrichmentFilled() }

    override val introspectionDescriptor: APISearchNodeIntrospection
        get() = APISearchNodeIntrospection

    // Returns true only when the dictionary has no columns; inputColumns plays no part in the
    // result.
    override fun validDictionary(
        dictionaryColumns: Set<String>,
        inputColumns: Set<String>
    ): Boolean = dictionaryColumns.isEmpty()

    // Each query parameter whose table names a node adds that node, and parameters with an empty
    // node id are skipped. For example, parameters on nodes A, A and an empty id give {A}, because
    // the HashSet merges duplicates.
    override fun dependsOn(): Set<NodeId> =
        queryParameters.filter { !it.table.nodeId.isEmpty() }
            .mapTo(HashSet()) { it.table.nodeId }

    // Each property is compiled inside an elementScope keyed by its introspection descriptor, so
    // any highlighter raised while compiling it is attached to that property.
    override fun compile(commitContext: CommitContext): DeclaredAPISearchNode {
        val nodeId = this.id
        return commitContext.addNode(this) {
            val enrichmentCompiler = commitContext.enrichmentCompiler
            // Without a compiler, an error highlighter is added and an empty
            // CompiledEnrichmentQuery is used, so compilation still finishes. The later checks on
            // compiledProvider.id and compiledProviderQuery.id then receive false.
            val compiledQuery = if (enrichmentCompiler != null) {
                enrichmentCompiler.compileEnrichmentQuery(
                    this@APISearchNode.enrichmentProvider.id,
                    this@APISearchNode.apiKey.id,
                    this@APISearchNode.query
                )
            } else {
                this@addNode.addHighlighterToScope(
                    EnrichmentCompilerNotProvidedError("Enrichment Compiler not provided in commit context")
                )
                CompiledEnrichmentQuery()
            }
            // Destructured by component order into API key, provider and provider query, all of
            // which the later scopes read.
            val (compiledApiKey, compiledProvider, compiledProviderQuery) = compiledQuery
            this@addNode.elementScope(introspectionDescriptor.category) {
                compileKind(this@APISearchNode.category)
            }
            this@addNode.elementScope(introspectionDescriptor.enrichmentProvider) {
                val enrichmentProvider = this@APISearchNode.enrichmentProvider
                elementScope(enrichmentProvider.introspectionDescriptor.id) {
                    // The second argument tells whether the compiler resolved a provider, judged
                    // by a non-empty compiled provider id.
                    compileEnrichmentProviderId(enrichmentProvider.id, compiledProvider.id.isNotEmpty())
                }
            }
            this@addNode.elementScope(introspectionDescriptor.targetType) {
                compileKind(this@APISearchNode.targetType)
            }
            this@addNode.elementScope(introspectionDescriptor.query) {
                compileEnrichmentProviderQuery(this@APISearchNode.query, compiledProviderQuery.id.isNotEmpty())
            }
            this@addNode.elementScope(introspectionDescriptor.apiKey) {
                val nodeApiKey = this@APISearchNode.apiKey
                // The key counts as resolved when it is a demo key or when the compiler produced a
                // non-empty compiled key.
                compileEnrichmentApiKeyDescriptor(
                    compiledProvider.id,
                    nodeApiKey,
                    nodeApiKey.isDemo || compiledApiKey.isNotEmpty()
                )
            }
            // This scope returns both the compiled filters and the compiled external call, and the
            // pair is unpacked into two values.
            val (declaredParameters, declaredExternalQuery) = this@addNode.elementScope(
                introspectionDescriptor.queryParameters
            ) {
                val declaredParameters = queryParameters.mapIndexed { index, enrichmentFilter ->
                    indexScope(index) {
                        // Parameters are matched to the compiled query's parameters by id. A
                        // parameter with no match is compiled against
                        // EnrichmentProviderQueryFilter.empty instead of failing.
                        val enrichmentQueryParameter =
                            compiledProviderQuery.queryParameters.firstOrNull { it.id == enrichmentFilter.id }
                        compileEnrichmentFilter(
                            enrichmentFilter,
                            enrichmentQueryParameter ?: EnrichmentProviderQueryFilter.empty
                        )
                    }
                }
                // The request is built from the compiled query's path, body and method, with the
                // default authorization type. Its headers are the provider's common headers
                // combined with the query's own headers.
                val externalAPIInfo =
                    ExternalAPIInfo(
                        AuthorizationTypeIntrospection.defaultValue,
                        compiledProviderQuery.path,
                        compiledProvider.commonHeaders + compiledProviderQuery.headers,
                        compiledProviderQuery.body,
                        compiledProviderQuery.method
                    )
                val compiledExternalAPIInfo = compileExternalAPIInfo(externalAPIInfo, null)
                Pair(declaredParameters, compiledExternalAPIInfo)
            }
            // The flag is compiled first, so it is validated even when no status column is made;
            // the scope yields null unless the query exists and the flag is set.
            val statusColumn = this@addNode.elementScope(introspectionDescriptor.showStatusColumn) {
                compileFlag(this@APISearchNode.showStatusColumn)
                val queryFound = compiledProviderQuery.exists
                if (queryFound && this@APISearchNode.showStatusColumn) {
                    val dependentNodes = dependsOn()
                    // Collects the field names of every node this one depends on, so the generated
                    // status name can be checked against them.
                    val usedNamesSet = dependentNodes.flatMap {
                        this.currentResolveContext
                            .nodeReferenceResolveContext(it).availableCompiledFields
                    }.map { it.name }.toHashSet()
                    // If a dependency already has a column with the provider's status name,
                    // generateName picks a name outside usedNamesSet instead.
                    val statusName = NameUtils.generateName(
                        EnrichmentProviderUtils.statusColumnName(compiledProvider.name),
                        usedNamesSet
                    )
                    this.compileSyntheticField(statusName, nodeId, commitContext)
                } else null
            }
            this@addNode.elementScope(introspectionDescriptor.maxRowsPerSearch) {
                compileInt(this@APISearchNode.maxRowsPerSearch)
            }
            this@addNode.elementScope(introspectionDescriptor.expandedFilterCategories) {
                this@APISearchNode.expandedFilterCategories.forEachIndexed { index, category ->
                    indexScope(index) { compileString(category) }
                }
            }
            // This repeats the check made in the status scope on the same compiledProviderQuery,
            // so both give the same value.
            val queryFound = compiledProviderQuery.exists
            this@addNode.elementScope(introspectionDescriptor.saveJson) {
                compileFlag(this@APISearchNode.saveJson)
                val columnName = EnrichmentProviderUtils.responseColumnName(compiledProvider.name)
                // A found query with saveJson set produces a synthetic response column (renamed if taken).
                // Otherwise the column is built through createCompiledField. Both branches use the
                // name derived from the provider.
                if (queryFound && this@APISearchNode.saveJson) {
                    this.compileSyntheticField(
                        columnName, nodeId, commitContext, this@APISearchNode.targetType, adjustIfDuplicate = true
                    )
                } else {
                    this.createCompiledField(columnName, nodeId, commitContext, this@APISearchNode.targetType)
                }
            }
            // When the node stores no result fields and the query was found, the query's output
            // properties are used instead.
            val unnestFields = this@addNode.elementScope(introspectionDescriptor.resultFields) {
                val fields = if (resultFields.isEmpty() && queryFound)
                    compiledProviderQuery.outputProperties
                else
                    resultFields

                // If no field is selected, every field is compiled; otherwise only the selected
                // ones are. For example, three fields with none selected give three unnest fields,
                // and three with one selected give one.
                val noneSelected = fields.none { it.isSelected }

                fields.mapIndexedNotNull { index, field ->
                    val columnName = field.name
                    val introspection = field.introspectionDescriptor
                    indexScope(index) {
                        // isSelected is compiled before the skip below, so unselected fields still
                        // get their flag validated.
                        this.elementScope(introspection.isSelected) { compileFlag(field.isSelected) }
                        if (!field.isSelected && !noneSelected) return@indexScope null
                        this.elementScope(introspection.name) { compileString(columnName) }
                        // The path is resolved against the node's targetType, so a path is checked
                        // against the shape of the response.
                        val path = this.elementScope(
                            introspection.path,
                            currentResolveContext.jsonPathResolveContext(targetType)
                        ) {
                            compileJsonPathExpression(JsonPathExpression(field.path.expression))
                        }
                        // The column type comes from the path elements, the field's declared type
                        // and targetType together, in the same way as updateResultFieldTypes.
                        val type = getResultFieldType(field.path.pathElements, field.type, targetType)
                        this.elementScope(introspection.type) {
                            compileKind(type)
                        }
                        // adjustIfDuplicate = true lets a result column whose name is already
                        // taken be created under an adjusted name.
                        val compiledField =
                            this.compileSyntheticField(columnName, nodeId, commitContext, type, adjustIfDuplicate = true)
                        CompiledUnnestField(
                            sourceColumn = DeclaredColumnReferenceExpression.empty,
                            jsonPath = path,
                            targetField = compiledField,
                            false
                        )
                    }
                }
            }
            // Run-progress counters and the batch size are compiled only to validate them; their
            // results are not used below.
            this@addNode.elementScope(introspectionDescriptor.lastRowUpdated) { compileInt(this@APISearchNode.lastRowUpdated) }
            this@addNode.elementScope(introspectionDescriptor.rowsBatchSize) { compileInt(this@APISearchNode.rowsBatchSize) }
            this@addNode.elementScope(introspectionDescriptor.totalRecords) { compileInt(this@APISearchNode.totalRecords) }
            // The compiled cleanup flag is kept, and it is passed to the declared node below.
            val cleanupFlag = this@addNode.elementScope(
                introspectionDescriptor.cleanupNodeDictionary
            ) { compileFlag(this@APISearchNode.cleanupNodeDictionary) }
            // The declared node carries the source node, error and warning state, hash, the
            // collected result fields, the compiled parts built above, and the raw saveJson,
            // maxRowsPerSearch and apiKey values.
            return@addNode DeclaredAPISearchNode(
                this@APISearchNode,
                this.hasErrors(),
                this.hasWarnings(),
                this.hash,
                this.resultFieldsCollection,
                this.fieldsMetaInfoCollection,
                statusColumn,
                this@APISearchNode.saveJson,
                false,
                unnestFields,
                cleanupFlag,
                compiledProviderQuery,
                declaredExternalQuery,
                declaredParameters,
                this@APISearchNode.maxRowsPerSearch,
                this@APISearchNode.apiKey
            )
        }
    }

    // Resets provider, API key and query to their introspection defaults and clears everything
    // derived from a query, including run progress. Category and subcategory are left as they are.
    private fun applyInitialFields(transaction: GraphTransaction): APISearchNode {
        // Default values are read through the introspection descriptors' property types rather
        // than from the constructor defaults.
        return transaction.modifyAPISearchNode(this) {
            enrichmentProvider = this@APISearchNode.introspectionDescriptor.enrichmentProvider
                .propertyType.defaultValue
            apiKey = this@APISearchNode.introspectionDescriptor.apiKey
                .propertyType.defaultValue
            query = this@APISearchNode.introspectionDescriptor.query
                .propertyType.defaultValue
            queryParameters = listOf()
            resultFields = listOf()
            expandedFilterCategories = listOf()
            rowsBatchSize = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE
            lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
            totalRecords = IntTypeIntrospection.defaultValue
            lastRunMode = NeverRuns
        }
    }

    // Provider and API key are replaced only when given. A category change therefore keeps the
    // current provider and key, while initiate and a provider change supply them.
    private fun applySearchQuery(
        transaction: GraphTransaction,
        searchQuery: EnrichmentProviderQuery,
        enrichmentApiKey: EnrichmentApiKeyDescriptor? = null,
        enrichmentProviderId: EnrichmentProviderId? = null,
        selectedAttributes: Set<String> = setOf()
    ): APISearchNode {
        return transaction.modifyAPISearchNode(this) {
            if (enrichmentProviderId != null)
                enrichmentProvider = EnrichmentProviderDescriptor(
                    enrichmentProviderId
                )
            if (enrichmentApiKey != null)
                apiKey = enrichmentApiKey
            query = searchQuery.id
            // A category the user already chose is kept; only the DEFAULT category is replaced by
            // the query's own category.
            if (category == EnrichmentQueryCategory.DEFAULT)
                category = searchQuery.category
            // Parameters are rebuilt from the query, so any earlier parameter values are dropped.
            queryParameters = searchQuery.queryParameters.map {
                EnrichmentProviderQueryParameterDescriptor.fromEnrichmentQueryParameter(
                    it
                )
            }
            // Limits and batch size come from the query's rate-limit and preview defaults, and run
            // progress is reset because the query has changed.
            maxRowsPerSearch = searchQuery.rateLimit.maxRowsPerSearch.default
            expandedFilterCategories = listOf()
            // selectedAttributes marks which output properties start selected. With the default
            // empty set, each property gets withAttributes(emptySet()).
            resultFields = searchQuery.outputProperties.map { it.withAttributes(selectedAttributes) }
            rowsBatchSize = searchQuery.previewSettings.defaultBatchSize
            lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
            totalRecords = IntTypeIntrospection.defaultValue
            lastRunMode = NeverRuns
        }
    }

    // Returns a lambda for the caller to run inside a transaction later, not an update applied
    // now. It records the starting row and the run mode, and it clears totalRecords so that later
    // calls can fill it in.
    fun initLastRowAndTotal(
        indexOfTheRowUpdated: Int,
        updateMode: UpdateMode
    ): (transaction: GraphTransaction) -> Unit = { transaction ->
        transaction.modifyAPISearchNode(this) {
            lastRowUpdated = indexOfTheRowUpdated
            totalRecords = IntTypeIntrospection.defaultValue
            lastRunMode = updateMode
        }
    }

    // Acts only when both the compiler and the creation attributes are present; otherwise the node
    // is returned unchanged.
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): APISearchNode {
        val enrichmentCompiler = initialCreatedOptions.enrichmentCompiler
        val enrichmentAttributes = initialCreatedOptions.enrichmentAttributes
        return if (enrichmentCompiler != null && enrichmentAttributes != null) {
            // The query is compiled with the provider's default API key, and that key is also
            // stored on the node.
            val apiKey = enrichmentCompiler.getDefaultApiKey(enrichmentAttributes.providerId)
            val searchQuery = enrichmentCompiler.compileEnrichmentQuery(
                enrichmentAttributes.providerId,
                apiKey.id,
                enrichmentAttributes.queryId
            )
            applySearchQuery(
                transaction = transaction,
                searchQuery = searchQuery.query,
                enrichmentApiKey = apiKey,
                enrichmentProviderId = enrichmentAttributes.providerId,
                selectedAttributes = enrichmentAttributes.attributes
            )
        } else {
            this
        }
    }

    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): APISearchNode {
        // The skip check comes before the compiler lookup, so skipped paths never need a compiler.
        // The exception below is thrown only for paths that go on to be handled.
        if (skipPathPropertyProcessing(afterChangeBundle.path))
            return this
        val categoryPath = this.propertyPath(introspectionDescriptor.category.identity)
        val enrichmentProviderPath = this.propertyPath(introspectionDescriptor.enrichmentProvider.identity)
        val enrichmentCompiler = afterChangeBundle.enrichmentCompiler
            ?: throw IllegalArgumentException(
                "Enrichment compiler not provided for afterChange of ApiSearchNode"
            )

        // Only the category and provider paths trigger work; any other changed path leaves the
        // node as it is.
        return when (afterChangeBundle.path) {
            categoryPath -> {
                // Without a chosen provider no query can be looked up, so the query-derived
                // settings are reset instead.
                if (enrichmentProvider.isDefault) {
                    applyInitialFields(transaction)
                } else {
                    // The query is looked up by provider, category and subcategory. If none
                    // matches, the query-derived settings are reset; otherwise the query is
                    // applied with the current API key kept.
                    val searchQuery = enrichmentCompiler.getSearchQueryByCategory(
                        enrichmentProvider.id, category, subcategory
                    ) ?: return applyInitialFields(transaction)

                    applySearchQuery(transaction = transaction, searchQuery = searchQuery)
                }
            }
            enrichmentProviderPath -> {
                // A provider change applies the matching query together with the new provider's
                // default API key, because the old key may belong to another provider.
                val searchQuery = enrichmentCompiler.getSearchQueryByCategory(
                    enrichmentProvider.id,
                    category,
                    subcategory
                ) ?: return applyInitialFields(transaction)
                val apiKey = enrichmentCompiler.getDefaultApiKey(enrichmentProvider.id)
                applySearchQuery(transaction = transaction, searchQuery = searchQuery, enrichmentApiKey = apiKey)
            }
            else -> {
                this
            }
        }
    }

    override fun prepareDataForExternalCalls(
        compiledNode: DeclaredExternalCallsNode,
        parentNode: CompiledNode,
        providedCell: CellView,
        dictionary: NodeDictionary,
        updateMode: UpdateMode
    ): DataForExternalCalls {
        // Throws IllegalArgumentException when the compiled node is not a DeclaredAPISearchNode.
        require(compiledNode is DeclaredAPISearchNode)

        // additionalColumns is not passed, so it takes its default from the interface.
        val (allData, usedFields) = prepareTableData(
            parentNode.providedFields,
            compiledNode.inputColumns(),
            providedCell
        )
        // Each row keeps only its values, with their types dropped, and is numbered by its
        // position. For example, 25 rows become indices 0 to 24.
        val filteredData = allData.mapIndexed { index, data ->
            ProcessingRow(index = index, values = data.map { it.second })
        }

        // allRowsCount is the row count, for example 25 for 25 input rows. No empty input is flagged.
        return DataForExternalCalls(
            selectedData = filteredData,
            allRowsCount = allData.size,
            usedFields = usedFields,
            emptyInputPresent = false
        )
    }

    override fun prepareTableData(
        inputNodesProvidedFields: List<CompiledField>,
        inputColumns: List<String>,
        providedCell: CellView,
        additionalColumns: List<String>
    ): PreparedTableData {
        // This map is built lazily, on first lookup, so it is never built when there are no names.
        // If the cell has duplicate column names, associateBy keeps the last column of each name.
        val propertiesMap by lazy { providedCell.cols.associateBy { it.fieldInfo.name } }
        val names = inputColumns + additionalColumns
        // Columns follow the order of names, and a name the cell lacks is silently dropped. For
        // example, names [a, b] with only a in the cell give one column.
        val allColumns = names.mapNotNull { propertiesMap[it] }

        // Builds one list per row of (type, value) pairs, in column order. For example, two rows
        // over columns a and c give [[(ta, a0), (tc, c0)], [(ta, a1), (tc, c1)]].
        val allData = (0..<providedCell.rowsCount).map { j ->
            allColumns.mapIndexed { _, columnData ->
                columnData.fieldInfo.type to columnData.values[j]
            }
        }
        // The used fields mirror allColumns, so their order matches the pairs in each row.
        val inputs = allColumns.map { CompiledField.build(it.fieldInfo) }
        return PreparedTableData(allData, inputs)
    }

    override fun setInferredType(type: FieldType, format: String): (transaction: GraphTransaction) -> Unit = { transaction ->
        val metaUpdate = setInferredTargetTypeAndFormatBuilder(type, format)
        transaction.modifyAPISearchNode(this) {
            // metaUpdate must run first, because updateResultFieldTypes reads the builder's
            // targetType and would otherwise use the old type.
            metaUpdate(this)
            updateResultFieldTypes()
        }
    }

    fun setInferredTypeAndTotalRecords(
        type: FieldType,
        format: String,
        total: Int?
    ): (transaction: GraphTransaction) -> Unit = { transaction ->
        val metaUpdate = setInferredTargetTypeAndFormatBuilder(type, format)
        transaction.modifyAPISearchNode(this) {
            // The type is updated first for the same reason as in setInferredType. A null total
            // leaves the stored totalRecords unchanged.
            metaUpdate(this)
            updateResultFieldTypes()
            if (total != null) {
                totalRecords = total
            }
        }
    }

    // An extension on the builder, so it sees values already changed in the same modify block.
    // Each result field's type is recomputed from its path, its current type and targetType.
    fun APISearchNodeBuilder.updateResultFieldTypes() {
        resultFields = resultFields.map {
            it.copy(
                type = getResultFieldType(
                    it.path.pathElements,
                    it.type,
                    targetType
                )
            )
        }
    }

    // Each run of the returned lambda moves lastRowUpdated forward by one, and a non-null total
    // also replaces totalRecords.
    fun increaseLastRowUpdatedWithTotalRecords(total: Int?): (transaction: GraphTransaction) -> Unit = { transaction ->
        transaction.modifyAPISearchNode(this) {
            lastRowUpdated++
            if (total != null) {
                totalRecords = total
            }
        }
    }

    override fun connect(transaction: GraphTransaction, connectBundle: ConnectBundle): Node {
        // Without a path there is nothing to connect, so the node is returned unchanged. Otherwise
        // the property at that path is set to a reference to the connecting node.
        val connectPath = connectBundle.path ?: return this
        return transaction.setNodeProperty(connectPath, NodeReference(connectBundle.connectingNodeId))
    }

    override fun reset(transaction: GraphTransaction): Node {
        // Clears run progress only; the provider, key, query, parameters and result fields are
        // kept.
        return transaction.modifyAPISearchNode(this) {
            lastRowUpdated = DictionaryProvidingNode.DEFAULT_LAST_UPDATE
            lastRunMode = NeverRuns
            totalRecords = IntTypeIntrospection.defaultValue
        }
    }
}
