/*
 * Defines a serializable graph node that compiles its list of expression-backed field records
 * against the input table and declares the resulting columns. `compile` runs inside
 * `commitContext.addNode`, and the steps happen in order. It first compiles the input table's
 * fields. It then compiles each record in turn, letting each expression see the fields compiled
 * before it, and decides whether that record adds a column or replaces one. Finally it compiles
 * the input reference and emits the parent fields with the sets of used and replaced columns.
 * `initiate` resets the records to a single factory-made one, and `applyOnSiteCalculation` hands
 * the check from `isInitialState` to the shared initial-state calculation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.resolve.AdditionalFields
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyAddExpressionFieldNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.text.isBlank

/**
 * Node for adding computed fields (columns) to a table.
 *
 * Each field is defined by an expression and either inserted as a new column
 * (at a configurable position) or used to overwrite an existing column.
 */
@Serializable
@SerialName("AddExpressionFieldNode")
data class AddExpressionFieldNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,
    val fields: List<NewFieldRecord> = emptyList(),
) : CleanupNode, OnSiteCalculationNode {

    val fieldsSize
        get() = fields.size

    override val introspectionDescriptor
        get() = AddExpressionFieldNodeIntrospection

    // ============================================================
    // GRAPH COMPILATION
    // ============================================================

    override fun compile(
        commitContext: CommitContext,
    ): DeclaredAddExpressionFieldNode = commitContext.addNode(this) { val context = this
        // Becomes true as soon as any record's compiled expression reports `hasRowNum`, and is
        // passed on as the declared node's `hasRowNum`.
        var rowNumFlag = false

        val (
            oldFields,
            newFields
        ) = context.elementScope(introspectionDescriptor.fields, context.currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)) { val compiledFieldsContext = this
            // Input columns are compiled inside the fields scope, which is resolved against the
            // input node, so the records' expressions can refer to them.
            val oldFields: List<CompiledField> = compiledFieldsContext.compileTableFieldsList(inputNode.nodeId)

            // Holds every name already taken: the input columns plus each new column emitted so
            // far. Blank names are therefore generated unique against both, and each postponed
            // emit sees the current set.
            val previousFields: MutableSet<String> = oldFields.map { it.name }.toMutableSet()

            // Fields compiled so far, made visible to the expressions of the following fields
            val additionalFieldsToResolve: MutableMap<String, CompiledField?> = mutableMapOf()

            // `mapIndexed` keeps record order, which matters because a record can only reference
            // fields from records before it.
            val newFields = fields.mapIndexed { indexInParent, field ->
                val newColumn = field.newColumn

                compiledFieldsContext.indexScope(indexInParent) { val compiledFieldContext = this
                    // The `toMap` copy is taken before this record is added, so its expression
                    // sees only earlier records, never itself or later ones.
                    val additionalFields = AdditionalFields(id = id, fields = additionalFieldsToResolve.toMap())

                    // Any result type is accepted and nulls are allowed at resolution. `checkNull`
                    // is then applied to the compiled type inside the same element scope.
                    val compiledExpression = compiledFieldContext.elementScope(
                        field.introspectionDescriptor.expression,
                        compiledFieldContext.currentResolveContext.exprResolveContext(
                            expectedType = AnyType,
                            nullable = true,
                            additionalFields = additionalFields
                        )
                    ) { val c = this
                        val compiledExpression = c.compileValueExpression(field.expression)

                        c.checkNull(compiledExpression.type)

                        compiledExpression
                    }

                    if(compiledExpression.hasRowNum) {
                        rowNumFlag = true
                    }

                    // A position of -1 means append after the input columns. For example, with 5
                    // input columns `emitAt` is 5. Any other value is used as given.
                    val emitAt = if(newColumn.position == -1) {
                        oldFields.size
                    } else {
                        newColumn.position
                    }

                    // A record adds a column when overwrite is off, or when overwrite is on but
                    // `replacedField` still equals the default column-reference expression. Only
                    // overwrite with a chosen column takes the replace path.
                    val addNewField = if (!newColumn.overwrite) {
                        true
                    } else {
                        (newColumn.replacedField.expression == ColumnReferenceExpressionIntrospection.defaultValue.expression)
                    }

                    val (compiledField, compiledReplacedField) = compiledFieldContext.elementScope(field.introspectionDescriptor.newColumn) { val compiledColumnContext = this

                        // The flag and position are compiled in the column's element scope even
                        // though their results are not used below.
                        compiledColumnContext.compileFlag(newColumn.overwrite)

                        compiledColumnContext.compileInt(newColumn.position)

                        // NEW COLUMN

                        val compiledField = if (addNewField) {
                            compiledColumnContext.elementScope(newColumn.introspectionDescriptor.newFieldName) { val compiledNewFieldContext = this
                                val newFieldName = newColumn.newFieldName

                                // A blank name is replaced by `NameUtils.newName` over the names
                                // taken so far. A name that was given is used as is.
                                val resolvedFieldName = if (newFieldName.isBlank()) NameUtils.newName(previousFields) else newFieldName

                                val columnId = compiledNewFieldContext.getColumnIdForNewColumn(id, resolvedFieldName, newColumn.replacedField, commitContext)

                                val compiledField = CompiledField(resolvedFieldName, compiledExpression.fieldType(), id = columnId)

                                // The field returned by the emit call is the one kept from here
                                // on, and its name is what gets reserved in `previousFields`.
                                val emittedField = compiledNewFieldContext.postponedEmitSyntheticField(compiledField, id, FieldModificationStatus.Added, previousFields, emitAt)

                                previousFields.add(emittedField.name)

                                emittedField
                            }
                        } else {
                            null
                        }

                        // REPLACED COLUMN

                        val replacedField = compiledColumnContext.elementScope(newColumn.introspectionDescriptor.replacedField) { val replacedFieldContext = this
                            // The replace path compiles the chosen column reference only when no
                            // new column is added. So for a normal record, at most one element of
                            // the pair is non-null.
                            if (!addNewField) {
                                replacedFieldContext.compileColumnExpression(newColumn.replacedField)
                            } else {
                                null
                            }
                        }

                        Pair(compiledField, replacedField)
                    }

                    // Takes the new column's name, else the replaced column's name. If neither
                    // exists, it throws and aborts compilation of the node.
                    val compiledFieldName = compiledField?.name ?: compiledReplacedField?.name ?: throw IllegalArgumentException("CompiledReplacedField should be set")

                    // For a replacement, `compiledField` is null, so later expressions find the
                    // replaced column's name mapped to null.
                    additionalFieldsToResolve[compiledFieldName] = compiledField

                    // `putAt` is set only for added columns and `replacedFieldName` only for
                    // replacements, so consumers can tell the two cases apart.
                    CompiledNewField(
                        newField = compiledField,
                        replacedFieldName = compiledReplacedField?.name,
                        value = compiledExpression,
                        putAt = if(addNewField) emitAt else null
                    )
                }
            }

            Pair(oldFields, newFields)
        }

        // The union of all columns any new value depends on. Records without a compiled value are
        // skipped by `mapNotNull`.
        val usedColumns : Set<String> = newFields.mapNotNull { it.value?.dependsOn }.flatten().toSet()
        val replacedColumns : List<CompiledNewField> = newFields.filter { it.replacedFieldName != null }

        val compiledNodeReference: CompiledNodeReference = context.elementScope(introspectionDescriptor.inputNode) { val context = this
            val newInputNode: CompiledNodeReference = context.compileNodeReference(inputNode)

            // Runs only after every record is compiled, because it needs the complete used and
            // replaced sets along with the original input fields.
            context.emitParentTableFields(inputNode, usedColumns, replacedColumns, oldFields)

            newInputNode
        }

        // Error, warning, hash and field collections are read from the context after all the
        // scopes above have run, so they cover the whole node.
        DeclaredAddExpressionFieldNode(
            declaration = this@AddExpressionFieldNode,

            hasErrors = context.hasErrors(),
            hasWarnings = context.hasWarnings(),

            hashId = context.hash,

            providedFields = context.resultFieldsCollection,
            fieldsMetaInfo = context.fieldsMetaInfoCollection,

            dependsOnTable = compiledNodeReference,

            newFields = newFields.toTypedArray(),

            hasRowNum = rowNumFlag
        )
    }

    /**
     * Check if this node represents initial state (a single field with blank expression and name).
     */
    private fun isInitialState(): Boolean {
        // True only for exactly one record whose expression text and new column name are both
        // blank.
        return fields.size == 1 && fields[0].expression.expression.isBlank() && fields[0].newColumn.newFieldName.isBlank()
    }

    override fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView? {
        // Passes `withNewColumn = true` along with the initial-state check to the shared
        // calculation.
        return applyInitialStateCalculation(
            input = input,
            cellView = cellView,
            preview = preview,
            isInitialState = isInitialState(),
            withNewColumn = true
        )
    }

    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): AddExpressionFieldNode {
        // Replaces any existing records with one record made by `elementFactory`.
        return transaction.modifyAddExpressionFieldNode(this) {
            fields = (
                listOf(elementFactory.createNewFieldRecord())
            )
        }
    }
}
