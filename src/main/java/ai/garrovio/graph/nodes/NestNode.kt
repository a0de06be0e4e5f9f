/*
 * Folds a chosen set of input columns into one new column: an array of their common type, or an
 * object with one element per column. compile registers the node with the commit context and
 * compiles the input table's fields and the column references against the input node. It then
 * derives the new field's type, compiles the new-column settings, and emits the parent fields
 * before building an array or object declared node. initiate seeds fieldsToNest from the creation
 * options through the transaction, and applyOnSiteCalculation builds a preview column of empty
 * objects.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.NestKind
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.StringTableColumn
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyNestNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredNestArrayNode
import ai.garrovio.graph.declared.nodes.DeclaredNestNode
import ai.garrovio.graph.declared.nodes.DeclaredNestObjectNode
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.enums.introspection.NestKindIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.newColumnName
import ai.garrovio.graph.nodes.introspection.NestNodeIntrospection
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the name "NestNode", so that name must stay stable for stored graphs to load.
 */
@Serializable
@SerialName("NestNode")
data class NestNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,

    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val fieldsToNest: List<ColumnReferenceExpression> = listOf(),

    val kind: NestKind = NestKindIntrospection.defaultValue,
    val newColumn: NewColumn = NewColumnIntrospection.defaultValue,
) : CleanupNode, OnSiteCalculationNode {
    val fieldsToNestSize: Int
        get() = fieldsToNest.size

    override val introspectionDescriptor: NestNodeIntrospection get() = NestNodeIntrospection

    /**
     * Builds a value with empty source text, a null result and no column dependencies, so the
     * compiled new field carries only the type derived from nesting.
     */
    fun placeholderValueWithType(type: ExpressionType): DeclaredValueExpression {
        return DeclaredValueExpression(
            originalValue = "",
            resultValue = null,
            type = type,
            isFilled = true,
            isExpression = false,
            dependsOnColumns = emptyList(),
        )
    }

    override fun compile(commitContext: CommitContext): DeclaredNestNode {
        val nestNode = this
        return commitContext.addNode(nestNode) {
            // Column references are resolved in the input node's context, so they name input
            // columns; the pair returns the input fields together with the compiled references.
            val (fields, fieldsToNest) = elementScope(
                introspectionDescriptor.fieldsToNest,
                currentResolveContext.nodeReferenceResolveContext(nestNode.inputNode.nodeId)
            ) {
                val oldFields = compileTableFieldsList(nestNode.inputNode.nodeId)
                // An empty list only adds a highlighter error, and compilation still goes on with
                // no nested columns.
                if(nestNode.fieldsToNest.isEmpty()) {
                    addHighlighterToScope(ListShouldNotBeEmptyError("fieldsToNest"))
                }
                // indexScope ties any error from a reference to its list position.
                oldFields to nestNode.fieldsToNest.mapIndexed { index, columnReferenceExpression ->
                    indexScope(index) {
                        compileColumnExpression(columnReferenceExpression)
                    }
                }
            }

            // associateBy keeps the last field for a repeated name.
            val oldFields = fields.associateBy { it.name }

            // An array takes the common type of all nested columns; an object keeps one element per column
            val newFieldType = if(nestNode.kind == NestKind.Array) {
                // The fold starts at null, so the first type becomes the target, and each later
                // type is merged with calculateCommonType. When no common type exists, the newer
                // type replaces the target, so types A, B, C with no common type between A and B
                // continue from B. References with no name or no matching input field are skipped,
                // and if none remain the element type is PrimitiveType.default.
                ArrayType.create(
                    fieldsToNest.mapNotNull { it.nameByExpression?.let { name -> oldFields[name]?.type } }
                        .fold<FieldType, FieldType?>(null) { target,  newValue ->
                            target?.let { ExpressionTypeUtils.calculateCommonType(it, newValue) ?: newValue }
                                ?: newValue
                        } ?: PrimitiveType.default
                )
            } else {
                // Named references missing from the input get PrimitiveType.default, and unnamed
                // references are dropped; e.g. columns "a" (known) and "zz" (unknown) give two
                // elements, the second typed PrimitiveType.default.
                ObjectType(
                    fieldsToNest.mapNotNull { it.nameByExpression?.let { columnName ->
                        FieldElement(
                            columnName, oldFields[columnName]?.type ?: PrimitiveType.default
                        )
                    } }.toTypedArray()
                )
            }

            // The kind is compiled in its own element scope so highlights attach to that setting.
            elementScope(introspectionDescriptor.kind) {
                compileKind(nestNode.kind)
            }
            val columnToCreate = nestNode.newColumn
            val newField = elementScope(
                introspectionDescriptor.newColumn,
                currentResolveContext.nodeReferenceResolveContext(nestNode.inputNode.nodeId)
                    .exprResolveContext(AnyType, null, true)
            ) {
                // Both settings are compiled inside the new-column scope so their highlights
                // attach to it.
                compileFlag(columnToCreate.overwrite)
                compileInt(columnToCreate.position)
                // A blank name is replaced by one generated from the input field names.
                val newFieldName = columnToCreate.newFieldName.ifBlank { NameUtils.newName(oldFields.keys) }
                val typeForNewField = newFieldType

                // A new column is emitted at index fields.size, after every input field; with
                // three input fields it goes at position 3. When overwriting, both the field and
                // its position are null.
                val (createdField, position) = if (!columnToCreate.overwrite) {
                    val position = fields.size
                    compilePostponedSyntheticField(
                            columnName = newFieldName,
                            nodeId = nestNode.id,
                            commitContext = commitContext,
                            type = typeForNewField,
                            existingFields = oldFields.keys,
                            emitAt = position,
                    ) to position
                } else null to null

                // A replaced name is produced only in overwrite mode, taken from the compiled
                // replacedField reference.
                CompiledNewField(
                    newField = createdField,
                    replacedFieldName = elementScope(columnToCreate.introspectionDescriptor.replacedField) {
                        if(columnToCreate.overwrite) compileColumnExpression(columnToCreate.replacedField) else null
                    }?.name,
                    value = placeholderValueWithType(typeForNewField),
                    putAt = position,
                )
            }

            // Only references that have a name count as used columns when the parent fields are
            // emitted.
            val usedColumns = fieldsToNest.mapNotNull { it.nameByExpression }.toHashSet()
            // When overwriting, the new field is handed to emitParentTableFields so it takes the
            // replaced column's place. Otherwise the list is empty, since the synthetic field was
            // already registered with its own position.
            val replacedColumns = newField.replacedFieldName?.let { listOf(newField) } ?: listOf()
            val dependsOnTable =
                elementScope(introspectionDescriptor.inputNode) {
                    // The input reference is compiled first, and the parent fields are then
                    // emitted from the fields compiled earlier.
                    val mainNode = compileNodeReference(nestNode.inputNode)
                    emitParentTableFields(
                        sourceNode = nestNode.inputNode,
                        usedColumns = usedColumns,
                        newFieldsToEmit = replacedColumns,
                        sourceFieldsAlreadyCompiled = fields,
                    )
                    mainNode
                }
            // Both declared nodes receive the same arguments; only the class chosen depends on the
            // kind.
            if(nestNode.kind == NestKind.Array) {
                DeclaredNestArrayNode(
                    declaration = nestNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = hash,
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = dependsOnTable,
                    newField = newField,
                    fieldsToNest = fieldsToNest.toTypedArray(),
                )
            } else {
                DeclaredNestObjectNode(
                    declaration = nestNode,
                    hasErrors = hasErrors(),
                    hasWarnings = hasWarnings(),
                    hashId = hash,
                    providedFields = resultFieldsCollection,
                    fieldsMetaInfo = fieldsMetaInfoCollection,
                    dependsOnTable = dependsOnTable,
                    newField = newField,
                    fieldsToNest = fieldsToNest.toTypedArray(),
                )
            }
        }
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): NestNode {
        // The default is an empty list when the creation options give no columns.
        return transaction.modifyNestNode(this) {
            fieldsToNest = getDefaultMultipleColumns(initialCreatedOptions, elementFactory::createColumnReferenceExpressionFromColumnName, emptyList())
        }
    }

    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean,
    ): CellView? {
        // The lambda builds the preview column: a string column placed at index colsCount + 1 with
        // an empty object type, holding "{}" for every row. For example, a view with 4 columns and
        // 10 rows gets a column at index 5 with ten "{}" values.
        return applyInitialStateCalculation(input, cellView, preview, fieldsToNest.isEmpty(), true) { view ->
            StringTableColumn(
                fieldInfo = FieldInfoBuilder(
                    CompiledField.generateOnSiteCalculationId(),
                    view.colsCount + 1,
                    newColumnName(view.cols),
                    ObjectType.empty,
                    null,
                    FieldModificationStatus.Added,
                ).build(),
                values = List(view.rowsCount) {
                    "{}"
                }
            )
        }
    }
}
