/*
 * Compiles a node's declared settings into checked, resolved values. Alongside that work it keeps
 * two side channels: most values pass through one shared HashedIdBuilder, and problems are
 * reported as highlighters under the node's identity instead of being thrown. Expressions are
 * parsed and type-checked through the current ResolveContext, node references are resolved, and
 * output columns are emitted into a ResultFieldsCollectionBuilder, with blank and duplicate names
 * handled on the way. Callers wrap compile calls in elementScope or indexScope, which are
 * forwarded unchanged to the parent ScopeProvider. Values are hashed as they are compiled, so the
 * order of calls determines the hash.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.tools.FormattingUtils
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.api.ApiHeaderPair
import ai.garrovio.core.graph.node.api.AuthorizationType
import ai.garrovio.core.graph.node.api.AuthorizationTypeIntrospection
import ai.garrovio.core.graph.node.api.BodyType
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.core.graph.node.api.ExternalAPIInfoIntrospection
import ai.garrovio.core.graph.node.api.PathType
import ai.garrovio.core.graph.node.api.enums.AuthorizationKind
import ai.garrovio.core.graph.node.compiled.CompiledNodeAlias
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.highlighter.ApiPathIsEmpty
import ai.garrovio.core.highlighter.ApiPathIsInvalid
import ai.garrovio.core.highlighter.ColumnReferenceExpectedError
import ai.garrovio.core.highlighter.ConstExpressionExpectedError
import ai.garrovio.core.highlighter.CyclicDependenciesError
import ai.garrovio.core.highlighter.DuplicateFieldError
import ai.garrovio.core.highlighter.EmptyInvalidExpression
import ai.garrovio.core.highlighter.EnrichmentApiKeyNotFoundError
import ai.garrovio.core.highlighter.EnrichmentProviderNotFoundError
import ai.garrovio.core.highlighter.EnrichmentProviderQueryNotFoundError
import ai.garrovio.core.highlighter.ForbiddenNull
import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.core.highlighter.InvalidContext
import ai.garrovio.core.highlighter.InvalidPrimitiveValue
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.core.highlighter.ObsoleteGeneratedPropertyError
import ai.garrovio.core.highlighter.PasswordRequiredError
import ai.garrovio.core.highlighter.ReferencedNodeNotFoundError
import ai.garrovio.core.highlighter.TokenRequiredError
import ai.garrovio.core.highlighter.TooManyEnrichmentFilterValuesError
import ai.garrovio.core.highlighter.WrongSymbol
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryFilter
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptorIntrospection
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredExpressionWithColumns
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.expressions.declared.DeclaredFormattingExpression
import ai.garrovio.expressions.declared.DeclaredJsonPathExpression
import ai.garrovio.expressions.declared.DeclaredPrimitiveValueExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.language.main.ConstExpression
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.NamedExpression
import ai.garrovio.expressions.language.main.StringConst
import ai.garrovio.expressions.language.main.TypedNamedExpression
import ai.garrovio.expressions.parser.domain.api.apiResolveContext
import ai.garrovio.expressions.parser.domain.columns.ExpressionWithColumnsResolveContext
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathResolveContext
import ai.garrovio.expressions.parser.domain.parsed.ParseInfo
import ai.garrovio.expressions.parser.domain.parsed.factory.ExpressionParsedFactory
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.resolve.ExpressionResolveContext
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.type.AllTypesResolver
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.CompiledSQL
import ai.garrovio.graph.declared.CompiledSQLReplacements
import ai.garrovio.graph.declared.CompiledSortBy
import ai.garrovio.graph.declared.DeclaredEnrichmentQueryParameter
import ai.garrovio.graph.declared.DeclaredExternalAPIInfo
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.types.ColumnToDivide
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.types.NodeSQLReplacements
import ai.garrovio.graph.types.NodeSQLReplacementsIntrospection
import ai.garrovio.graph.types.SQLType
import ai.garrovio.graph.types.SQLTypeIntrospection
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.tools.datetime.Formats
import ai.garrovio.tools.tools.idGenerator
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.NullType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.toFieldType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.InputInfo
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId
import ai.garrovio.types.identifiers.emptyHashId
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId
import ai.garrovio.types.identifiers.pointers.PathIdentity

import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Scope handed to node builders during commit. currentResolveContext decides which compile paths
 * are allowed. nodeHighlighters may be null, and then every highlighter is dropped.
 * cyclicDependencies lists node ids that compileNodeReference flags as cyclic. Both hashing and
 * field emission change shared builders, so calls on one scope are order-sensitive.
 */
@DeclaredNodeMaker
public class CommitScope(
    override val currentResolveContext: ResolveContext,
    private val hashBuilder: HashedIdBuilder,
    private val identity: PathIdentity,
    public val functionsTable: FunctionDeclarationProvider,
    private val nodeHighlighters: NodeHighlighters?,
    private val parentScope: ScopeProvider,
    private val resultFieldsBuilder: ResultFieldsCollectionBuilder,
    private val cyclicDependencies: Set<NodeId>,
) : ScopeProvider {

    /**
     * Built on first use, so a scope that never resolves a column reference or a column type never
     * creates it. It shares the same functions table, context, highlighters and identity as the
     * rest of the scope.
     */
    private val expressionResolver: AllTypesResolver by lazy {
        AllTypesResolver(
            functionsTable = functionsTable,
            context = currentResolveContext,
            nodeHighlighters = nodeHighlighters,
            nodeId = identity,
        )
    }

    /**
     * Enters the element scope for the property as usual. When skipBody is true it returns null
     * without running builder, so only the body is skipped. The builder is crossinline because it
     * is called from inside the lambda passed to the non-inline elementScope.
     */
    public inline fun <TElement : TypeKindProvider, TReturn> elementScopeOrNull(
        elementProperty: PropertyIntrospection<in TElement, *>,
        resolveContext: ResolveContext = currentResolveContext,
        skipBody: Boolean,
        crossinline builder: CommitScope.() -> TReturn
    ): TReturn? = elementScope(elementProperty, resolveContext) {
        if (skipBody) null
        else builder()
    }

    /**
     * Emits every column of the source node as a parent field and returns the list that was
     * walked. That list is sourceFieldsAlreadyCompiled when given, otherwise the fields resolved
     * from the context. A column whose name matches a replacedFieldName in newFieldsToEmit is
     * emitted twice: first as a meta-only Replaced entry, then as a Changed field. Other columns
     * are marked Used if listed in usedColumns, else Unaltered. The returned list is the
     * unmodified input.
     */
    public fun emitParentTableFields(
        sourceNode: NodeReference,
        usedColumns: Set<String> = emptySet(),
        newFieldsToEmit: List<CompiledNewField> = emptyList(),
        sourceFieldsAlreadyCompiled: List<CompiledField>? = null,
        onlyPrimitiveColumns: Boolean = false,
        commitContext: CommitContext? = null,
    ): List<CompiledField> {
        // Only new fields that replace a source column take part, and if two replace the same
        // name, associateBy keeps the last one. Example: new fields replacing "Price" and adding
        // "Tax" (replacedFieldName null) give a one-entry map for "Price".
        val replacements = newFieldsToEmit.filter { it.replacedFieldName != null }.associateBy { it.replacedFieldName }
        val fields = sourceFieldsAlreadyCompiled ?: compileTableFieldsList(sourceNode.nodeId)
        for (field in fields) {
            // Skipped columns are neither emitted nor hashed, but they still appear in the
            // returned list.
            if (onlyPrimitiveColumns && !field.type.isPrimitiveType())
                continue
            val replacement = replacements[field.name]
            if (replacement != null) {
                emitMetaField(field, sourceNode.nodeId, FieldModificationStatus.Replaced)

                // The replacement's value derives its type from the old column type. With no
                // value, or a null result, the old type stays, and setTypeChanged below then gets
                // false.
                val newType = replacement.value?.fieldType(field.type) ?: field.type
                emitParentField(
                    field.copy(
                        type = newType,
                        id = getColumnIdForNewColumn(
                            nodeId = sourceNode.nodeId,
                            newFieldName = field.name,
                            replacedField = ColumnReferenceExpression.fromColumnName(field.name),
                            commitContext = commitContext ?: CommitContext(),
                        )
                    ),
                    sourceNode.nodeId,
                    FieldModificationStatus.Changed,
                ).setTypeChanged(changed = field.type != newType)
            } else {
                // Columns without a replacement keep their compiled field as is, including its id.
                emitParentField(
                    field,
                    sourceNode.nodeId,
                    when {
                        field.name in usedColumns -> FieldModificationStatus.Used
                        else -> FieldModificationStatus.Unaltered
                    },
                )
            }
        }

        // The original fields are returned, not the retyped copies emitted for replaced columns.
        return fields
    }

    /**
     * Emits without duplicate adjustment. A parent column that clashes with an existing output
     * name is therefore recorded as meta only and flagged with DuplicateFieldError.
     */
    public fun emitParentField(
        compiledField: CompiledField,
        nodeId: NodeId,
        modificationStatus: FieldModificationStatus
    ): FieldInfoBuilder {
        return emitSyntheticField(compiledField, nodeId, modificationStatus)
    }

    /**
     * Builds a CompiledField from the declaration, then hashes it the same way as any other
     * compiled field.
     */
    public fun compileFieldDeclaration(declaration: FieldDeclaration): CompiledField =
        compileCompiledField(CompiledField.build(declaration))

    /**
     * Enters the scope for four FieldDeclaration properties, then hashes the whole field followed
     * by its id string. The order of these calls is part of the hash, so reordering them can
     * change the result. The same instance it received is returned.
     */
    public fun compileCompiledField(compiledField: CompiledField): CompiledField {
        applyScope(FieldDeclarationIntrospection.name)
        applyScope(FieldDeclarationIntrospection.id)
        applyScope(FieldDeclarationIntrospection.type)
        applyScope(FieldDeclarationIntrospection.format)
        compileKind(compiledField)
        compileString(compiledField.id)
        return compiledField
    }

    private companion object {
        /**
         * Used here only to warn when a field name is blank.
         */
        private val logger = KotlinLogging.logger {}
    }

    /**
     * Normalizes a field before it is appended and returns it with a flag saying whether it must
     * be appended as meta only. A blank name gets a generated name. A name already in
     * additionalExistingFields or among the builder's output names is either renamed when
     * adjustIfDuplicate is set, with the flag false, or kept with the flag true and a
     * DuplicateFieldError raised.
     */
    private fun prepareBeforeAppending(
        nodeId: NodeId,
        compiledField: CompiledField,
        additionalExistingFields: Set<String>,
        adjustIfDuplicate: Boolean = false,
    ): Pair<CompiledField, Boolean> {
        // Lazy because the set is read only when a name must be generated or adjusted. A unique,
        // non-blank name never touches the builder's names here.
        val existingFields: Set<String> by lazy {
            val resultFieldNames = resultFieldsBuilder.getResultFieldNames()
            if (additionalExistingFields.isNotEmpty())
                resultFieldNames + additionalExistingFields
            else
                resultFieldNames
        }

        // A blank name such as "  " is replaced by a name built from the "Column" prefix that
        // avoids every name in existingFields. The id is left unchanged.
        val preparedField = if (compiledField.name.isBlank()) {
            logger.warn { "Compiled filed name is blank, using generated name" }
            compiledField.copy(name = NameUtils.generateName("Column", existingFields))
        } else compiledField

        val preparedFieldName = preparedField.name
        // Duplicates are looked up in the caller's extra names and through isDuplicateOutputName,
        // each source on its own.
        val isDuplicate = (preparedFieldName in additionalExistingFields) || isDuplicateOutputName(preparedFieldName)
        return when {
            // Yes. Highlighter is stored in scope, not in field info
            isDuplicate && adjustIfDuplicate -> {
                // The renamed field also gets a new id, generated from the node id string
                // concatenated with the new name, instead of keeping the original column's id.
                val newName = NameUtils.newName(existingFields, prefix = "", preparedFieldName)
                return preparedField.copy(
                    name = newName,
                    id = idGenerator.generateIdBySeed(nodeId.id + newName)
                ) to false
            }

            // With adjustment disabled the clashing field keeps its name, and the true flag makes
            // callers append it as meta only.
            isDuplicate && !adjustIfDuplicate -> {
                addHighlighterToScope(DuplicateFieldError(preparedFieldName))
                return preparedField to true
            }

            else -> preparedField to false
        }
    }

    /**
     * Emits [CompiledField] with added [nodeId] and [modificationStatus].
     * If field is not unique, it will emit [DuplicateFieldError].
     * @param [adjustIfDuplicate] if field is not unique, it will emit field with adjusted name rather than [DuplicateFieldError]
     */
    public fun postponedEmitSyntheticField(
        compiledField: CompiledField,
        nodeId: NodeId,
        modificationStatus: FieldModificationStatus,
        existingFields: Set<String>,
        emitAt: Int? = null,
        adjustIfDuplicate: Boolean = false
    ): CompiledField {
        // Passes the caller's existingFields, so names that are not yet in the builder, such as
        // the source table's own columns, also count as duplicates.
        val (preparedField, appendMetaOnly) = prepareBeforeAppending(
            nodeId, compiledField,
            existingFields,
            adjustIfDuplicate
        )
        // Duplicates that were flagged rather than renamed go in as metadata only.
        if (appendMetaOnly) {
            resultFieldsBuilder.postponedAppendOnlyMeta(preparedField, nodeId, modificationStatus, emitAt)
        } else {
            resultFieldsBuilder.postponedAppend(preparedField, nodeId, modificationStatus, emitAt)
        }
        // Returns the prepared field, so callers see the possibly renamed name and id. It is
        // hashed after the postponed append has been queued.
        return compileCompiledField(preparedField)
    }

    /**
     * Emits [CompiledField] with added [nodeId] and [modificationStatus].
     * If field is not unique, it will emit [DuplicateFieldError].
     * @param [adjustIfDuplicate] if field is not unique, it will emit field with adjusted name rather than [DuplicateFieldError]
     */
    public fun emitSyntheticField(
        compiledField: CompiledField,
        nodeId: NodeId,
        modificationStatus: FieldModificationStatus,
        adjustIfDuplicate: Boolean = false
    ): FieldInfoBuilder {
        // Unlike the postponed variant, no extra names are passed, so only names known to the
        // builder count as duplicates.
        val (preparedField, appendMetaOnly) = prepareBeforeAppending(nodeId, compiledField, emptySet(), adjustIfDuplicate)
        return (
                if (appendMetaOnly) resultFieldsBuilder.appendOnlyMeta(preparedField, nodeId, modificationStatus)
                else resultFieldsBuilder.append(preparedField, nodeId, modificationStatus)
                ).also {
                    // Hashes the prepared field after appending, so a renamed field is hashed
                    // under its new name and id.
                    compileCompiledField(preparedField)
                }
    }

    /**
     * Only builds the field; nothing is emitted or hashed. The id comes from commitContext for
     * this column name and node in the current context.
     */
    public fun createCompiledField(
        columnName: String,
        nodeId: NodeId,
        commitContext: CommitContext,
        type: FieldType = PrimitiveType.Default,
        format: String? = null,
    ): CompiledField {
        val columnId = commitContext.getColumnId(currentResolveContext, columnName, nodeId)
        return CompiledField(
            name = columnName,
            type = type,
            format = format,
            id = columnId,
        )
    }

    /**
     * Creates [CompiledField] and emits into [CommitScope]
     */
    public fun compileSyntheticField(
        columnName: String,
        nodeId: NodeId,
        commitContext: CommitContext,
        type: FieldType = PrimitiveType.Default,
        modificationStatus: FieldModificationStatus = FieldModificationStatus.Added,
        adjustIfDuplicate: Boolean = false,
    ): CompiledField = createCompiledField(columnName, nodeId, commitContext, type).apply {
        // apply returns the field created above, not the prepared one handed to the builder. If
        // adjustIfDuplicate renames it, the caller still receives the name and id it asked for.
        emitSyntheticField(
            compiledField = this,
            nodeId = nodeId,
            modificationStatus = modificationStatus,
            adjustIfDuplicate = adjustIfDuplicate,
        )
    }

    /**
     * Creates [CompiledField] and emits into [CommitScope]
     */
    public fun compilePostponedSyntheticField(
        columnName: String,
        nodeId: NodeId,
        commitContext: CommitContext,
        type: FieldType = PrimitiveType.Default,
        modificationStatus: FieldModificationStatus = FieldModificationStatus.Added,
        existingFields: Set<String>,
        emitAt: Int? = null,
        adjustIfDuplicate: Boolean = false,
    ): CompiledField = createCompiledField(columnName, nodeId, commitContext, type).let {
        // Here let returns what postponedEmitSyntheticField returns, so the caller gets the
        // prepared, possibly renamed field.
        postponedEmitSyntheticField(
            compiledField = it,
            nodeId = nodeId,
            modificationStatus = modificationStatus,
            existingFields = existingFields,
            emitAt = emitAt,
            adjustIfDuplicate = adjustIfDuplicate,
        )
    }

    /**
     * Appends metadata only for the field under the given node; the field is not hashed here.
     */
    public fun emitMetaField(
        field: CompiledField,
        table: NodeId,
        fieldModificationStatus: FieldModificationStatus
    ): FieldInfoBuilder {
        return resultFieldsBuilder.appendOnlyMeta(field, table, fieldModificationStatus)
    }


    /**
     * Resolves the node through the current context. An unknown node raises
     * ReferencedNodeNotFoundError and compiles to emptyHashId with the default node id. A node
     * listed in cyclicDependencies raises CyclicDependenciesError but still compiles to its real
     * hash and id.
     */
    public fun compileNodeReference(nodeId: NodeId): CompiledNodeReference {
        val nodeReference = currentResolveContext.resolveNodeReference(nodeId)
        if (nodeReference == null) {
            addHighlighterToScope(ReferencedNodeNotFoundError)
        } else if (nodeReference.nodeId in cyclicDependencies) {
            addHighlighterToScope(CyclicDependenciesError)
        }
        val result = CompiledNodeReference(
            referencedHashId = nodeReference?.nodeHash ?: emptyHashId,
            referenceId = nodeReference?.nodeId ?: NodeIdIntrospection.defaultValue,
            error = null,
        )
        // The requested node id is hashed, not the resolved one, so the hash is the same whether
        // or not the reference resolves.
        compileKind(nodeId)
        return result
    }

    /**
     * Same as the NodeId overload, but run inside the scope of the reference's nodeId property.
     */
    public fun compileNodeReference(tableReference: NodeReference): CompiledNodeReference =
        elementScope(tableReference.introspectionDescriptor.nodeId) {
            compileNodeReference(tableReference.nodeId)
        }

    /**
     * Compiles the underlying reference in the current scope and keeps the alias text as given;
     * the alias itself is not hashed.
     */
    public fun compileNodeAlias(tableAlias: NodeAlias): CompiledNodeAlias =
        compileNodeReference(tableAlias.nodeId).let {
            CompiledNodeAlias(
                referencedHashId = it.referencedHashId,
                referenceId = it.referenceId,
                alias = tableAlias.alias,
                error = null,
            )
        }

    /**
     * Keyed by column name; if two columns share a name, the later one wins.
     */
    public fun compileTableFields(refNode: NodeId): Map<String, CompiledField> {
        return compileTableFieldsList(refNode).associateBy { it.name }
    }

    /**
     * Plain lookup in the current resolve context. Nothing is hashed and no highlighter is raised
     * here.
     */
    public fun compileTableFieldsList(refNode: NodeId): List<CompiledField> {
        return currentResolveContext.resolveNodeProvidedFields(refNode)
    }

    /**
     * Parses a column reference and accepts only a single named reference, whose type is resolved
     * through expressionResolver. Non-empty text that parses to nothing, or anything other than a
     * named reference, raises ColumnReferenceExpectedError and yields the empty declared
     * expression. Empty text raises it only when allowEmpty is false. Parser errors are added
     * afterwards in every case, and the result is hashed last.
     */
    public fun compileColumnExpression(
        columnReferenceExpression: ColumnReferenceExpression,
        allowEmpty: Boolean = false,
    ): DeclaredColumnReferenceExpression {
        val expression = columnReferenceExpression.expression
        val parsed =
            if (columnReferenceExpression.isEmpty()) ParseInfo.empty
            else ExpressionParsedFactory.parse(expression, currentResolveContext, functionsTable)

        val declaredColumnReferenceExpression = when (val expr = parsed.result) {
            Empty -> {
                val error: Highlighter? = when {
                    // Non-empty text reaches this branch only when parsing produced Empty, and
                    // that is reported whatever allowEmpty says.
                    expression.isNotEmpty() -> ColumnReferenceExpectedError("$expression not parsed")
                    !allowEmpty -> ColumnReferenceExpectedError("Expression should not be empty") // Expression should not be empty
                    else -> null // Expression is allowed to be empty
                }
                error?.let { addHighlighterToScope(it) }
                DeclaredColumnReferenceExpression.empty
            }

            is NamedExpression -> {
                // The resolved type is stored together with the parsed name in the declared
                // expression.
                val validatedType = expressionResolver.resolveReference(expr)
                DeclaredColumnReferenceExpression(
                    expression,
                    TypedNamedExpression(expr, validatedType)
                )
            }

            else -> {
                addHighlighterToScope(ColumnReferenceExpectedError("Wrong format of $columnReferenceExpression"))
                DeclaredColumnReferenceExpression.empty
            }
        }
        // Runs after the branch, so parser diagnostics are reported alongside any error raised
        // above.
        parsed.errors.forEach { addHighlighterToScope(it) }
        compileKind(declaredColumnReferenceExpression)
        return declaredColumnReferenceExpression
    }

    /**
     * Compiles expression and injects into current [CommitScope]
     */
    public fun compileValueExpressionAsField(
        valueExpression: ValueExpression,
        column: DeclaredColumnReferenceExpression,
        nodeId: NodeId,
        commitContext: CommitContext,
    ): CompiledField {
        // Builds an output field named from a constant value expression and typed from the target
        // column. Without a parsed column it returns a field named after the column's raw text,
        // with the default type, and neither hashes nor emits it. Otherwise a non-constant value
        // raises ConstExpressionExpectedError, a string constant loses its surrounding quotes, and
        // an empty name becomes "Empty".
        val columnParsedExpression = column.parsedExpression
        if (columnParsedExpression == null) {
            return createCompiledField(column.rawExpression, nodeId, commitContext, PrimitiveType.Default)
        }
        // The column type is resolved through expressionResolver. A null type falls back to
        // PrimitiveType.Default when the field is created.
        val columnType = expressionResolver.resolveAll(columnParsedExpression.expression).type?.toFieldType()

        val expr = compileValueExpression(valueExpression)
        var name = expr.rawExpression
        when (expr.parsedExpression?.expression) {
            null -> {}
            else -> {
                // The error is raised, but compilation continues with the raw text as the name.
                if (expr.parsedExpression?.expression !is ConstExpression) {
                    addHighlighterToScope(
                        ConstExpressionExpectedError(
                            "Wrong format of ${expr.parsedExpression}",
                            columnType
                        )
                    )
                }
                name = when (expr.parsedExpression?.expression) {
                    is StringConst -> {
                        // Strips one pair of double quotes only when both are present: "\"North\""
                        // becomes North, while a constant such as 42 keeps its text.
                        name.removeSurrounding("\"")
                    }

                    else -> {
                        name
                    }
                }

            }
        }
        // Covers an empty constant such as "\"\"", which leaves an empty name after unquoting.
        if (name.isEmpty()) name = "Empty"
        return createCompiledField(name, nodeId, commitContext, columnType ?: PrimitiveType.Default)
            .apply {
                // Only hashed here; the field is not appended to resultFieldsBuilder.
                compileCompiledField(this)
            }
    }

    /**
     * Only NullType triggers ForbiddenNull. A null argument, meaning no known type, does not.
     */
    public fun checkNull(type: ExpressionType?, errorMessage: String = "This value cannot be NULL.") {
        if (type == NullType) addHighlighterToScope(ForbiddenNull(errorMessage))
    }

    public fun compileExpressionWithColumns(
        expr: String,
        useWarnings: Boolean = false,
    ): DeclaredExpressionWithColumns {
        // Only contexts implementing ExpressionWithColumnsResolveContext can compile these. Any
        // other context raises InvalidContext and returns the empty value, which is not hashed.
        val declaredExpressionWithColumns = when (val rc = currentResolveContext) {
            is ExpressionWithColumnsResolveContext -> {
                rc.compileExpressionWithColumns(expr, nodeHighlighters, identity, useWarnings)
                    .also { compileKind(it) }
            }

            else -> {
                addHighlighterToScope(InvalidContext("compilePrompt for $expr cannot be evoked in this context"))
                DeclaredExpressionWithColumns.empty
            }
        }
        return declaredExpressionWithColumns
    }

    @Suppress("NAME_SHADOWING")
    public fun compileValueExpression(
        valueExpression: ValueExpression,
        allowSystemFunction: Boolean = false,
        allowEmpty: Boolean = false,
    ): DeclaredValueExpression {
        // Parsing and checking are done by the context, which also receives the highlighters and
        // identity. The declared result is hashed only on this path, so an invalid context leaves
        // the hash unchanged.
        val declaredValueExpression = when (val rc = currentResolveContext) {
            is ExpressionResolveContext -> {
                rc.compileExpression(
                    valueExpression.expression,
                    nodeHighlighters,
                    identity,
                    allowSystemFunction = allowSystemFunction,
                    allowEmpty = allowEmpty,
                ).also { compileKind(it) }
            }

            else -> {
                addHighlighterToScope(InvalidContext("compileValueExpression for ${valueExpression.expression} cannot be evoked in this context"))
                DeclaredValueExpression.empty
            }
        }
        return declaredValueExpression
    }

    /**
     * Compiles value expression.
     */
    public fun compilePrimitiveValueExpression(
        valueExpression: PrimitiveValueExpression,
        type: FieldType,
    ): String? {
        // Validates a literal against the expected type and returns its text, or null. The text is
        // hashed before any check, so the hash does not depend on validity. A null literal returns
        // null with no error for every type except String, where it goes on to normal parsing. A
        // value that cannot be parsed as the type raises InvalidPrimitiveValue.
        val expression = valueExpression.expression
        compileString(valueExpression.expression)
        if (FormattingUtils.isGarrovioNull(expression) && type != PrimitiveType.String) return null
        val primitiveValue = DeclaredPrimitiveValueExpression.parsePrimitiveValueOrNull(valueExpression, type)
        if (primitiveValue.value == null) {
            addHighlighterToScope(InvalidPrimitiveValue(expression, type))
            return null
        }
        return expression
    }

    @Suppress("NAME_SHADOWING")
    public fun compileJsonPathExpression(
        jsonPathExpression: JsonPathExpression,
    ): DeclaredJsonPathExpression {
        val rc = currentResolveContext
        // Works only in a JsonPathResolveContext; the false argument is passed through to
        // compileJsonPath as is.
        if (rc is JsonPathResolveContext) {
            return rc.compileJsonPath(jsonPathExpression.expression, nodeHighlighters, identity, false).also {
                compileKind(it)
            }
        } else {
            addHighlighterToScope(InvalidContext("compileValueExpression for ${jsonPathExpression.expression} cannot be evoked in this context"))
            return DeclaredJsonPathExpression.empty
        }
    }

    @Suppress("NAME_SHADOWING")
    public fun compileFilterExpression(
        filterExpression: BooleanExpression,
        allowEmpty: Boolean = false,
    ): DeclaredFilterExpression {
        val rc = currentResolveContext
        // When the context produces no parsed expression, the empty filter is returned unhashed.
        // An Empty parse is stored as null, so an empty filter has no parsed condition while its
        // row-number use and dependencies are kept.
        if (rc is ExpressionResolveContext) {
            val compiledExpr = rc.compileExpression(
                filterExpression.expression,
                nodeHighlighters,
                identity,
                allowEmpty = allowEmpty,
            )
            val parsedExpression = compiledExpr.parsedExpression
                ?: return DeclaredFilterExpression.empty
            return DeclaredFilterExpression(
                filterExpression.expression,
                parsedExpression.takeUnless { it.expression is Empty },
                compiledExpr.hasRowNum,
                compiledExpr.dependsOn,
            ).also {
                compileKind(it)
            }
        } else {
            addHighlighterToScope(InvalidContext("compileFilterExpression for ${filterExpression.expression} cannot be evoked in this context"))
            return DeclaredFilterExpression.empty
        }
    }

    /**
     * Turns stored SQL replacements into a map from replacement text to the human column name,
     * using the input whose nodeId matches. Example: replacement "c_1" for column id "x9" becomes
     * "c_1" to "Price" when input field x9 is named Price. Entries whose column id is not among
     * that input's fields are dropped, and an unknown input gives an empty map.
     */
    private fun NodeSQLReplacements.toCompiled(inputsInfo: List<InputInfo>): CompiledSQLReplacements {
        val nodeInfo = inputsInfo.firstOrNull { it.nodeId == this.nodeId }

        if (nodeInfo == null) {
            return CompiledSQLReplacements(
                nodeId = nodeId,
                nodeSystemName = nodeSystemName,
                systemFieldNamesToHuman = emptyMap()
            )
        }

        // If two input fields share an id, the later one wins.
        val toHuman = nodeInfo.fields.associateBy { it.id }
        val systemFieldNamesToHuman = columnReplacements.mapNotNull { replacement ->
            toHuman[replacement.columnId]?.let { replacement.replacement to it.name }
        }

        return CompiledSQLReplacements(
            nodeId = nodeId,
            nodeSystemName = nodeSystemName,
            systemFieldNamesToHuman = systemFieldNamesToHuman.toMap(),
        )
    }

    /**
     * Hashes every part of the SQL setting in a fixed nested order: internal text, displayed text,
     * then for each replacement its node, system name and column replacements, then the up-to-date
     * flag. The returned SQL is the internal text with a trailing semicolon removed, so "SELECT
     * 1;" becomes "SELECT 1".
     */
    public fun compileSql(sql: SQLType, inputsInfo: List<InputInfo>): CompiledSQL {
        val descriptor: SQLTypeIntrospection = sql.introspectionDescriptor
        elementScope(descriptor.internalSQL) { compileString(sql.internalSQL) }
        elementScope(descriptor.displayedSQL) { compileString(sql.displayedSQL) }
        val replacements = elementScope(descriptor.replacements) {
            sql.replacements.mapIndexed { i, r ->
                val replacementsIntrospection: NodeSQLReplacementsIntrospection = r.introspectionDescriptor
                indexScope(i) {
                    // The destructuring depends on the component order of NodeSQLReplacements:
                    // node id, system name, column replacements.
                    val (id, systemName, columnReplacements) = r
                    elementScope(replacementsIntrospection.nodeId) { compileNodeReference(id) }
                    elementScope(replacementsIntrospection.nodeSystemName) { compileString(systemName) }
                    elementScope(replacementsIntrospection.columnReplacements) {
                        columnReplacements.forEachIndexed { j, c ->
                            indexScope(j) {
                                elementScope(c.introspectionDescriptor.inputNode) { compileNodeReference(c.inputNode) }
                                elementScope(c.introspectionDescriptor.columnId) { compileString(c.columnId) }
                                elementScope(c.introspectionDescriptor.replacement) { compileString(c.replacement) }
                            }
                        }
                    }
                    // The last expression of the index scope, so the mapped list holds one
                    // compiled replacement per stored replacement, in the same order.
                    r.toCompiled(inputsInfo)
                }
            }
        }
        elementScope(descriptor.isUpToDate) {
            // Blank SQL is exempt: an out-of-date flag raises ObsoleteGeneratedPropertyError only
            // when there is generated SQL to be out of date.
            if (!sql.isUpToDate && sql.internalSQL.isNotBlank()) {
                addHighlighterToScope(ObsoleteGeneratedPropertyError("GPT call"))
            }
            compileFlag(sql.isUpToDate)
        }
        // removeSuffix strips one semicolon and only at the very end, so "SELECT 1; " keeps it.
        return CompiledSQL(sql.internalSQL.removeSuffix(";"), replacements)
    }

    /**
     * These helpers append the value to the shared hash and return it unchanged, so they can be
     * used inline in expressions.
     */
    public fun compileInt(i: Int): Int {
        hashBuilder.appendHash(i)
        return i
    }

    public fun compileLong(l: Long): Long {
        hashBuilder.appendHash(l)
        return l
    }

    public fun compileString(str: String): String {
        hashBuilder.appendHash(str)
        return str
    }

    public fun compileFlag(flag: Boolean): Boolean {
        hashBuilder.appendHash(flag)
        return flag
    }

    /**
     * Kinds are hashed through their ProvidesHashedId contract rather than as text.
     */
    public fun <T : ProvidesHashedId> compileKind(kind: T): T {
        hashBuilder.appendHash(kind)
        return kind
    }

    public fun <T> compileDescriptor(
        descriptor: CompilableDescriptor<T>,
        allowEmpty: Boolean = false,
    ): T {
        // The descriptor compiles itself against this scope, with allowEmpty passed through.
        return descriptor.compile(this, allowEmpty)
    }

    /**
     * Hashes the raw string, then requires exactly one character. "," yields ','. "ab" raises
     * WrongSymbol and yields 'a'. An empty string raises WrongSymbol and yields ','.
     */
    public fun compileSymbol(str: String, description: String): Char {
        hashBuilder.appendHash(str)
        if (str.length != 1) addHighlighterToScope(WrongSymbol(str, description))
        return str.getOrNull(0) ?: ','
    }

    public fun compileSortBy(
        field: FieldToSortBy,
        allowEmpty: Boolean,
        additionalChecksOnColumn: CommitScope.(DeclaredColumnReferenceExpression) -> Unit = {},
    ): CompiledSortBy {
        // The caller's extra checks run inside the source column's element scope, on the declared
        // column, before the sort kind is hashed.
        val column = elementScope(field.introspectionDescriptor.sourceColumn) {
            compileColumnExpression(field.sourceColumn, allowEmpty).also {
                additionalChecksOnColumn(it)
            }
        }
        elementScope(field.introspectionDescriptor.sortKind) { compileKind(field.sortKind) }
        return CompiledSortBy(column, field.sortKind)
    }

    public fun compileFormattingExpression(
        formattingExpression: FormattingExpression,
        customFormatting: Boolean,
    ): DeclaredFormattingExpression? {
        // Returns null when the expected type is not an enum, and the text is hashed first in
        // every case. With customFormatting the text is wrapped in double quotes and left
        // unparsed, so dd.MM becomes "dd.MM". Otherwise an expression context is required. Text
        // starting with DecimalSeparator maps to the built-in comma expression when it ends with
        // COMMA and to the period one otherwise; any other text is compiled by the context.
        val expression = formattingExpression.expression
        compileString(expression)
        val rc = currentResolveContext
        val declaredFormattingExpression =
            if (customFormatting) {
                DeclaredFormattingExpression(
                    rawExpression = "\"$expression\"",
                    parsedExpression = null,
                    expectedType = null,
                    timezone = null,
                )
            } else {
                if (rc !is ExpressionResolveContext) {
                    addHighlighterToScope(InvalidContext("compileValueExpression for $expression cannot be evoked in this context"))
                    DeclaredFormattingExpression.empty
                } else {
                    val expressionType = rc.expectedType
                    // This return comes after the text was hashed but before the timezone index is
                    // hashed.
                    if (expressionType !is EnumType) return null
                    DeclaredFormattingExpression(
                        rawExpression = expression,
                        parsedExpression = if (expression.startsWith("DecimalSeparator")) {
                            if (expression.endsWith("COMMA")) DefaultExpressions.decimalSeparatorComma else DefaultExpressions.decimalSeparatorPeriod
                        } else rc.compileExpression(expression, nodeHighlighters, identity).parsedExpression,
                        expectedType = expressionType,
                        timezone = compileTimezone(formattingExpression.timezoneIndex),
                    )
                }
            }

        return declaredFormattingExpression
    }

    /**
     * Hashes the index first, then maps -1 to no timezone and any other index to an entry of
     * Formats.supportedTimezones.
     */
    private fun compileTimezone(timezoneIndex: Int): String? {
        compileInt(timezoneIndex)
        if (timezoneIndex == -1) return null
        return Formats.supportedTimezones[timezoneIndex]
    }

    public fun addHighlighterToScope(highlighter: Highlighter) {
        // Every highlighter goes under this scope's fixed identity, whatever element scope is
        // active. It is dropped when the scope has no highlighters.
        nodeHighlighters?.addHighlighter(identity, highlighter)
    }

    public fun isDuplicateOutputName(name: String): Boolean {
        return resultFieldsBuilder.isDuplicateOutputName(name)
    }

    public fun isDuplicateColumnId(id: String): Boolean {
        return resultFieldsBuilder.isDuplicateColumnId(id)
    }

    public fun getColumnIdForNewColumn(
        nodeId: NodeId,
        newFieldName: String,
        replacedField: ColumnReferenceExpression,
        commitContext: CommitContext
    ): String {
        // A new column that replaces a column the context can resolve reuses that column's id
        // through CompiledField.useExistingId. A blank or unresolvable replaced expression gets a
        // fresh id from commitContext for the new name.
        return if (replacedField.expression.isNotBlank()) {
            val field = currentResolveContext.getCompiledField(replacedField.expression)
            if (field == null) {
                // the expression was weird, can't get a field from it
                commitContext.getColumnId(currentResolveContext, newFieldName, nodeId)
            } else {
                CompiledField.useExistingId(field.id)
            }
        } else {
            commitContext.getColumnId(currentResolveContext, newFieldName, nodeId)
        }
    }

    /**
     * Result of compileColumnToDivide: the names of the source columns being divided, and the new
     * columns created from them.
     */
    public data class CompiledColumnToDivide(
        val usedColumns: MutableSet<String>,
        val newFields: List<CompiledNewField>,
    )

    @Suppress("NAME_SHADOWING")
    public fun compileColumnToDivide(
        nodeId: NodeId,
        sourceFields: List<CompiledField>,
        columnsToProcess: List<ColumnToDivide>,
        commitContext: CommitContext,
        constructsArray: Boolean,
        generateExpression: (existingExpression: String, index: Int) -> ValueExpression,
    ): CompiledColumnToDivide {
        /**
         * Splits chosen source columns into new columns. Each entry has its result names hashed
         * and its source column compiled. Entries are then ordered by the source column's table
         * position, and one postponed field is created per result name, placed just after the
         * source column. Entries whose source column is blank produce no fields, but their name
         * still goes into usedColumns.
         */
        val sourceColumnNames = sourceFields
            .map { prev -> prev.name }
        val sourceColumnNameSet: Set<String> by lazy { sourceColumnNames.toSet() }
        /**
         * Maps each source column name to its zero-based index; with duplicate names the last
         * index wins.
         */
        val columnNamePositionsInTable: Map<String, Int> by lazy {
            sourceColumnNames
                .mapIndexed { index, field -> field to index }
                .toMap()
        }
        val (
            usedColumns: List<DeclaredColumnReferenceExpression>,
            newFields: List<List<CompiledNewField>>,
        ) = columnsToProcess.mapIndexed { index, it ->
            indexScope(index) {
                elementScope(it.introspectionDescriptor.resultColumnNames) {
                    it.resultColumnNames.forEachIndexed { nameIndex, it ->
                        indexScope(nameIndex) {
                            elementScope(it.introspectionDescriptor.name) {
                                compileString(it.name)
                            }
                        }
                    }
                }

                elementScope(it.introspectionDescriptor.columnToProcess) {
                    compileColumnExpression(it.columnToProcess) to it
                }
            }
        }.sortedBy { (columnToProcess, _) ->
            columnNamePositionsInTable[columnToProcess.name]
        }.map { (columnToProcess, sourceParent) ->
            // Calculate insertion index for divide columns (after source column)
            val columnName = columnToProcess.name
            val rawColumnToProcess = sourceParent.columnToProcess
            val resultColumnNames = sourceParent.resultColumnNames
            // Example: column B in [A, B, C] sits at 1, so its new fields go to position 2. A
            // column that is not in the table, or did not parse, gives null, and its fields go at
            // the end, position 3 here. Before this, sortedBy puts null positions before all
            // others, so such entries are processed first.
            val columnPosition =
                if (columnToProcess.parsedExpression != null) columnNamePositionsInTable[columnName]?.let {
                    if (it == -1) sourceFields.size
                    else it + 1
                } else null

            val insertionPosition = columnPosition ?: sourceFields.size
            val newFields =
                if (rawColumnToProcess.expression.isNotBlank()) {
                    // With constructsArray each new column holds a string array, otherwise a plain
                    // string.
                    val type: FieldType =
                        if (constructsArray) ArrayType.stringArray
                        else PrimitiveType.String
                    resultColumnNames.mapIndexed { index, newField ->
                        val newFieldName = newField.name
                        // Clashing names are adjusted rather than flagged. The check covers the
                        // source table's own names as well as the builder's output names.
                        val createdField = this.compilePostponedSyntheticField(
                            columnName = newFieldName,
                            nodeId = nodeId,
                            commitContext = commitContext,
                            type = type,
                            existingFields = sourceColumnNameSet,
                            emitAt = insertionPosition,
                            adjustIfDuplicate = true,
                        )
                        // The value is compiled after its field, from the expression generated for
                        // this result index. System functions are allowed in it.
                        val value = compileValueExpression(generateExpression(rawColumnToProcess.expression, index), allowSystemFunction = true)
                        // No replaced field is set, and every result column of one source gets the
                        // same insertion position.
                        CompiledNewField(
                            createdField,
                            null,
                            value,
                            insertionPosition,
                        )
                    }
                } else {
                    emptyList()
                }

            columnToProcess to newFields
        }.unzip()
        /**
         * usedColumns becomes a mutable set of the source column names, and the per-entry lists of
         * new fields are flattened in processing order.
         */
        return CompiledColumnToDivide(
            usedColumns = usedColumns.mapTo(HashSet()) { it.name },
            newFields = newFields.flatten()
        )
    }

    public fun compileEnrichmentFilter(
        filter: EnrichmentProviderQueryParameterDescriptor,
        filterQuery: EnrichmentProviderQueryFilter,
    ): DeclaredEnrichmentQueryParameter {
        // Compiles one enrichment filter parameter. The table reference is compiled only when a
        // node id is set, and the column is compiled against a resolve context for that table. The
        // column may be empty when the query parameter is not required. A missing column raises an
        // error only for a required, non-static parameter. Manual-list values are checked for
        // count and emptiness, then validated one by one as literals of the parameter type.
        val introspectionDescriptor: EnrichmentProviderQueryParameterDescriptorIntrospection = filter.introspectionDescriptor
        elementScope(introspectionDescriptor.id) {
            compileKind(filter.id)
        }
        val table = filter.table
        val declaredTable = elementScope(introspectionDescriptor.table) {
            elementScope(table.introspectionDescriptor.nodeId) {
                if (table.nodeId.isEmpty()) null else compileNodeReference(table.nodeId)
            }
        }
        val declaredColumn =
            elementScope(
                elementProperty = introspectionDescriptor.column,
                resolveContext = currentResolveContext.nodeReferenceResolveContext(table.nodeId),
            ) {
                if (!table.nodeId.isEmpty() && !filter.column.isEmpty()) {
                    compileColumnExpression(filter.column, !filterQuery.isRequired)
                } else {
                    if (!filterQuery.isValueStatic && filterQuery.isRequired) {
                        addHighlighterToScope(ColumnReferenceExpectedError("Required field is empty")) // 'required' fields cannot be empty
                    }
                    null
                }
            }
        val uIManualList = elementScope(introspectionDescriptor.uiManualList) {
            if (filter.useManualList) {
                val valueList = filter.manualListValues()
                // A maxAmountOfValues of -1 disables the limit. With a limit of 3, four values
                // raise TooManyEnrichmentFilterValuesError, and all four are still compiled.
                if (filterQuery.maxAmountOfValues != -1 && valueList.size > filterQuery.maxAmountOfValues) {
                    addHighlighterToScope(TooManyEnrichmentFilterValuesError(filterQuery.maxAmountOfValues)) // Too many value list size limit - ${filterQuery.maxAmountOfValues}
                }
                if (filterQuery.isValueStatic && filterQuery.isRequired && valueList.isEmpty()) {
                    addHighlighterToScope(EmptyInvalidExpression) // Invalid expression - should not be empty
                }
                // Each entry yields the validated text or null, so list positions are kept.
                valueList.mapIndexed { i, it ->
                    indexScope(i) {
                        compilePrimitiveValueExpression(
                            valueExpression = PrimitiveValueExpression(it.enrichmentSpecificValue),
                            type = filterQuery.parameterType,
                        )
                    }
                }
            } else null
        }
        // Hashed after the list values, so the flag's place in the hash follows them.
        elementScope(introspectionDescriptor.useManualList) {
            compileFlag(filter.useManualList)
        }
        return DeclaredEnrichmentQueryParameter(
            filterQuery,
            declaredTable,
            declaredColumn,
            uIManualList,
        )
    }

    public fun compileExternalAPIInfo(
        externalAPIInfo: ExternalAPIInfo,
        inputNode: NodeReference?,
        unscopedHeaders: List<ApiHeaderPair> = emptyList()
    ): DeclaredExternalAPIInfo {
        // Compiles an HTTP call setting in a fixed order: authorization, method, headers, path and
        // body, each hashed in its own element scope. Path and body are compiled as expressions
        // with columns, in an API context built on the input node's context when one is given. The
        // returned headers are the scoped ones followed by unscopedHeaders, which are not hashed.
        val authorization: AuthorizationType = externalAPIInfo.authorization
        val authIntrospection: AuthorizationTypeIntrospection = authorization.introspectionDescriptor
        val externalAPIInfoIntrospection: ExternalAPIInfoIntrospection = externalAPIInfo.introspectionDescriptor
        elementScope(externalAPIInfoIntrospection.authorization) {
            elementScope(authIntrospection.bearerToken) {
                compileString(authorization.bearerToken)
            }
            elementScope(authIntrospection.login) {
                compileString(authorization.login)
            }

            elementScope(authIntrospection.password) {
                compileString(authorization.password)
            }
            elementScope(authIntrospection.kind) {
                compileKind(authorization.kind)
            }
            // Only Basic and Bearer are checked: Basic needs a password and Bearer a token, and
            // login is never required. All three credential values are hashed whatever the kind.
            when (authorization.kind) {
                AuthorizationKind.Basic -> {
                    if (authorization.password.isEmpty())
                        addHighlighterToScope(PasswordRequiredError)
                }

                AuthorizationKind.Bearer -> {
                    if (authorization.bearerToken.isEmpty())
                        addHighlighterToScope(TokenRequiredError)
                }

                else -> {}
            }
        }

        val method = elementScope(externalAPIInfoIntrospection.method) {
            compileKind(kind = externalAPIInfo.method)
        }

        val apiHeaders = elementScope(externalAPIInfoIntrospection.headers) {
            externalAPIInfo.headers.mapIndexed { index, it ->
                indexScope(index) {
                    ApiHeaderPair(
                        name = elementScope(it.introspectionDescriptor.name) {
                            compileString(it.name)
                        },
                        value = elementScope(it.introspectionDescriptor.value) {
                            compileString(it.value)
                        }
                    )
                }
            }
        }
        // Without an input node, the path and body resolve against the current context.
        val requestResolveContext = inputNode?.let {
            currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)
        } ?: currentResolveContext
        // Only the columns used by the path are kept. The declared path expression is discarded,
        // and the raw PathType is returned instead.
        val (_, columnsUsed) = elementScope(
            externalAPIInfoIntrospection.newPath,
            apiResolveContext(requestResolveContext)
        ) {
            val newPath: PathType = externalAPIInfo.newPath
            elementScope(newPath.introspectionDescriptor.expression) {
                val pathExpression = newPath.expression
                // A blank path raises ApiPathIsEmpty; a non-blank path is checked with
                // pathIsValid. Both are compiled afterwards.
                when {
                    pathExpression.isBlank() -> addHighlighterToScope(ApiPathIsEmpty)

                    !StringUtils.pathIsValid(pathExpression) -> addHighlighterToScope(ApiPathIsInvalid)
                }
                compileExpressionWithColumns(pathExpression)
            }
        }

        // The body scope returns the compiled text, so its declared expression and used columns
        // are taken apart here.
        val (apiBody, bodyColumnsUsed) = elementScope(externalAPIInfoIntrospection.body) {
            val body: BodyType = externalAPIInfo.body
            elementScope(body.introspectionDescriptor.contentType) {
                compileKind(body.contentType)
            }
            elementScope(body.introspectionDescriptor.kind) {
                compileKind(body.kind)
            }
            elementScope(body.introspectionDescriptor.text, apiResolveContext(requestResolveContext)) {
                compileExpressionWithColumns(body.text)
            }
        }

        return DeclaredExternalAPIInfo(
            externalAPIInfo.newPath,
            authorization,
            apiHeaders + unscopedHeaders,
            apiBody,
            method,
            columnsUsed.toList(),
            bodyColumnsUsed.toList(),
        )
    }

    public fun compileEnrichmentProviderId(
        enrichmentProviderId: EnrichmentProviderId,
        enrichmentProviderExists: Boolean,
    ): EnrichmentProviderId {
        // Hashes the provider id and reports a missing provider; whether it exists is decided by
        // the caller.
        compileString(enrichmentProviderId.id)
        if (!enrichmentProviderExists) {
            addHighlighterToScope(EnrichmentProviderNotFoundError(enrichmentProviderId))
        }
        return enrichmentProviderId
    }

    public fun compileEnrichmentApiKeyDescriptor(
        enrichmentProviderId: EnrichmentProviderId,
        apiKey: EnrichmentApiKeyDescriptor,
        apiKeyExists: Boolean,
    ) {
        // Hashes the key's numeric id and its name in separate element scopes. The not-found error
        // names both the provider and the key.
        elementScope(apiKey.introspectionDescriptor.id) {
            compileInt(apiKey.id.id)
            if (!apiKeyExists) {
                addHighlighterToScope(
                    EnrichmentApiKeyNotFoundError(
                        enrichmentProviderId,
                        apiKey.name
                    )
                )
            }
        }

        elementScope(apiKey.introspectionDescriptor.name) {
            compileString(apiKey.name)
        }
    }

    public fun compileEnrichmentProviderQuery(
        queryId: EnrichmentProviderQueryId,
        queryExists: Boolean,
    ) {
        // Hashes the query id and reports a missing query; whether it exists is decided by the
        // caller.
        compileString(queryId.id)
        if (!queryExists) {
            addHighlighterToScope(EnrichmentProviderQueryNotFoundError(queryId))
        }
    }

    /**
     * Forwarded unchanged to parentScope, so how the nested CommitScope is supplied to builder
     * depends on the parent.
     */
    override fun <TElement : TypeKindProvider, TReturn> elementScope(
        elementProperty: PropertyIntrospection<in TElement, *>,
        resolveContext: ResolveContext,
        builder: CommitScope.() -> TReturn
    ): TReturn = parentScope.elementScope(
        elementProperty = elementProperty,
        resolveContext = resolveContext,
        builder = builder,
    )

    /**
     * Same forwarding for list positions, used by every indexScope call in this class.
     */
    override fun <TReturn> indexScope(
        elementIndex: Int,
        resolveContext: ResolveContext,
        builder: CommitScope.() -> TReturn
    ): TReturn = parentScope.indexScope(
        elementIndex = elementIndex,
        resolveContext = resolveContext,
        builder = builder,
    )

    /**
     * Enters a property scope without a body; compileCompiledField uses it to step through the
     * field's declaration properties.
     */
    override fun <TElement : TypeKindProvider> applyScope(
        elementProperty: PropertyIntrospection<in TElement, *>,
        resolveContext: ResolveContext
    ) {
        parentScope.applyScope(elementProperty, resolveContext)
    }
}
