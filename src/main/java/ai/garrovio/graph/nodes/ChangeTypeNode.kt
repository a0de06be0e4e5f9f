/*
 * Declares a graph node that changes the type of chosen input columns by rewriting each column as
 * a call to a conversion function, with the column keeping its name. `initiate` fills the node's
 * first state from creation options. `afterChange` rebuilds the formatting expression so it
 * matches the date, time or date-time target type. `compile` turns the node into a
 * `DeclaredAddExpressionFieldNode` whose fields replace the input's columns. `fillFieldsToConvert`
 * and `modifyTargetType` do not edit the node at once; they return actions that apply their edits
 * later inside a `GraphTransaction`.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.highlighter.InvalidType
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.expressions.functions.convert.ToArrayFunction
import ai.garrovio.expressions.functions.convert.ToBooleanFunction
import ai.garrovio.expressions.functions.convert.ToDateFunction
import ai.garrovio.expressions.functions.convert.ToDateTimeFunction
import ai.garrovio.expressions.functions.convert.ToDecimalFunction
import ai.garrovio.expressions.functions.convert.ToIntegerFunction
import ai.garrovio.expressions.functions.convert.ToObjectFunction
import ai.garrovio.expressions.functions.convert.ToStringFunction
import ai.garrovio.expressions.functions.convert.ToTimeFunction
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.FormattingExpressionIntrospection
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyChangeTypeNode
import ai.garrovio.graph.declared.ChangeTypeFormatters
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.CompiledNewField
import ai.garrovio.graph.declared.getDefaultMultipleColumns
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.nodes.DeclaredAddExpressionFieldNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.expressions.graph.context.resolveColumnExpression
import ai.garrovio.graph.nodes.base.AfterCommitHook
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.MetaUpdateWithData
import ai.garrovio.graph.nodes.base.OnSiteCalculationNode
import ai.garrovio.graph.nodes.base.applyInitialStateCalculation
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.introspection.ChangeTypeNodeIntrospection
import ai.garrovio.graph.types.Conversion
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.NoType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is a `val` of a data class, and the methods below change state only inside
 * `modifyChangeTypeNode` blocks. The node-wide `targetType` picks the formatting enum and the
 * default formatter. Each `Conversion` in `fieldsToConvert` carries its own `targetType`, and that
 * one picks the conversion function.
 */
@Serializable
@SerialName("ChangeTypeNode")
data class ChangeTypeNode(
    override val id: NodeId,

    override val version: Int = 1,

    override val name: String = StringTypeIntrospection.defaultValue,

    override val x: Int = IntTypeIntrospection.defaultValue,

    override val y: Int = IntTypeIntrospection.defaultValue,

    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,

    val fieldsToConvert: List<Conversion> = emptyList(),

    val targetType: FieldType = FieldTypeIntrospection.defaultValue,

    // Flag to indicate if input data has time zone
    val containsTZ: Boolean = false,

    val formattingParameter: FormattingExpression = FormattingExpressionIntrospection.defaultValue,
    val customFormatting: Boolean = false,
) : CleanupNode, OnSiteCalculationNode, AfterCommitHook, MetaUpdateWithData {

    /**
     * Computed on every read, so it always matches the current list without being stored
     * separately.
     */
    val fieldsToConvertSize: Int
        get() = fieldsToConvert.size

    /**
     * The order of the steps matters. Formatting is compiled before the fields because every field
     * expression embeds it. The fields are compiled before `inputNode` because
     * `emitParentTableFields` needs their replaced names.
     */
    override fun compile(commitContext: CommitContext): DeclaredAddExpressionFieldNode {
        return commitContext.addNode(this) {
            elementScope(introspectionDescriptor.targetType) {
                // Precondition: `targetType` must implement `ProvidesHashedId`, or this cast
                // throws `ClassCastException`.
                compileKind(targetType as ProvidesHashedId)
                compileFlag(containsTZ)
                compileFlag(customFormatting)
            }

            // Integer and Float both expect `DecimalSeparator`. Boolean, String, array and object
            // targets resolve the formatting expression against `NoType`.
            val expectedEnum: ExpressionType = when (targetType) {
                PrimitiveType.Float, PrimitiveType.Integer -> EnumType.DecimalSeparator
                PrimitiveType.Date -> EnumType.DateFormatTemplateOption
                PrimitiveType.Time -> EnumType.TimeFormatTemplateOption
                PrimitiveType.DateTime -> EnumType.DateTimeFormatTemplateOption
                else -> NoType
            }

            // Compiled once and shared by every conversion below. It may be null, so later uses go
            // through safe calls.
            val formatting = elementScope(introspectionDescriptor.formattingParameter,currentResolveContext.exprResolveContext(expectedEnum)) {
                compileFormattingExpression(formattingParameter,customFormatting)
            }

            val newFields = elementScope(introspectionDescriptor.fieldsToConvert,currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)) {
                // add error for empty fields list
                if (fieldsToConvert.isEmpty()) {
                    addHighlighterToScope(ReferencedNodesListIsEmpty)
                }

                // Each conversion gets its own index scope, so highlighters attach to that list
                // entry. The scope resolves expressions against the conversion's own `targetType`,
                // not the node's.
                fieldsToConvert.mapIndexed { index, conversion ->
                    indexScope(index, currentResolveContext.exprResolveContext(conversion.targetType, null, true)) {
                        val function = elementScope(conversion.introspectionDescriptor.targetType) {
                            compileChangeTypeFunction(conversion.targetType)
                        }

                        val column = elementScope(conversion.introspectionDescriptor.fieldToConvert) {
                            compileColumnExpression(conversion.fieldToConvert)
                        }

                        // `newField` is null and `replacedFieldName` is the source column's name,
                        // so the converted value takes the place of the existing column instead of
                        // adding a new one.
                        CompiledNewField(
                            newField = null,
                            replacedFieldName = column.name,
                            value = compileValueExpression(ValueExpression(
                                function?.let {
                                    // Example: with function name F, column expression E and
                                    // formatting raw expression R, the result is `F(E, R)`. A
                                    // DateTime conversion whose formatting has timezone Z gets
                                    // `F(E, R, "Z")`. With no formatting it is `F(E)`. An
                                    // unsupported type gives a null function, so the value is just
                                    // E.
                                    function.name +
                                        "(${conversion.fieldToConvert.expression}" +
                                        (formatting?.let { ", ${formatting.rawExpression}" }?:"")  +
                                        (if(conversion.targetType == PrimitiveType.DateTime && formatting?.timezone != null) { ", \"${formatting.timezone}\"" } else "") +
                                        ")"
                                } ?: conversion.fieldToConvert.expression
                            ))
                        )
                    }
                }
            }

            // Resolves the input node and hands the replaced fields to the emitted table
            // structure; `mainNode` becomes the table this node depends on.
            val dependsOnTable = elementScope(introspectionDescriptor.inputNode) {
                val mainNode = compileNodeReference(inputNode)

                // Collecting into a `HashSet` gives one entry even when two conversions name the
                // same column. `mapNotNullTo` drops null names.
                val fieldNames = newFields.mapNotNullTo(HashSet()) {
                    it.replacedFieldName
                }

                emitParentTableFields(inputNode, fieldNames, newFields)

                mainNode
            }

            val node = this@ChangeTypeNode

            // Assembles the declared node from the scope's error, warning, hash and field
            // collections, plus the compiled replacement fields as an array.
            DeclaredAddExpressionFieldNode(
                node,
                hasErrors(),
                hasWarnings(),
                hash,
                resultFieldsCollection,
                fieldsMetaInfoCollection,
                dependsOnTable,
                newFields.toTypedArray(),
                false,
            )
        }
    }

    /**
     * Builds the starting state. The type comes from the creation options and falls back to the
     * current `targetType`. Each default column name becomes a column reference wrapped in a
     * `Conversion` to that type, with `emptyList()` given to `getDefaultMultipleColumns` as its
     * third argument.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory
    ): ChangeTypeNode {
        return transaction.modifyChangeTypeNode(this) {
            val type = initialCreatedOptions.targetType ?: targetType

            fieldsToConvert =  getDefaultMultipleColumns(initialCreatedOptions,
                { columnName: String ->
                    elementFactory.createConversion(
                        elementFactory.createColumnReferenceExpressionFromColumnName(columnName),
                        type
                    )
                },
                emptyList()
            )

            // Uses the local `type` and the current `customFormatting`, so the default matches the
            // type being set below, not the old `targetType`.
            val defaultFormattingExpression = ChangeTypeFormatters.defaultFormattingExpression(type, customFormatting)
            // Assigned only when it differs, so a formatter already equal to the default is left
            // untouched.
            if(formattingParameter != defaultFormattingExpression) formattingParameter = defaultFormattingExpression

            targetType = type
        }
    }

    /**
     * For date, time and date-time targets, parses the current `formattingParameter` with the
     * matching formatter, custom or standard as `customFormatting` says. It then rebuilds the
     * expression from the parsed values. Any other target type returns this node unchanged.
     */
    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle,
    ): ChangeTypeNode {
        // Each branch returns, so at most one applies. The Date branch uses neither `containsTZ`
        // nor a timezone.
        if (PrimitiveType.Date == targetType) return transaction.modifyChangeTypeNode(this) {
            formattingParameter = if(customFormatting){
                ChangeTypeFormatters.customDateFormattingExpression(
                    ChangeTypeFormatters.customDateFormatter(formattingParameter).value
                )
            } else {
                ChangeTypeFormatters.dateFormattingExpression(
                    ChangeTypeFormatters.dateFormatter(formattingParameter).value
                )
            }
        }

        // Time formatting keeps the parsed time and timezone and adds the node's current
        // `containsTZ` flag.
        if (PrimitiveType.Time == targetType) return transaction.modifyChangeTypeNode(this) {
            formattingParameter = if(customFormatting){
                val formatter = ChangeTypeFormatters.customTimeFormatter(formattingParameter)
                ChangeTypeFormatters.customTimeFormattingExpression(
                    customTime = formatter.time.value,
                    timezone = formatter.timezone.value,
                    containsTZ = containsTZ
                )
            } else {
                val formatter = ChangeTypeFormatters.timeFormatter(formattingParameter)
                ChangeTypeFormatters.timeFormattingExpression(
                    time = formatter.time.value,
                    timezone = formatter.timezone.value,
                    containsTZ = containsTZ
                )
            }
        }

        // DateTime formatting is rebuilt from separate date and time parts in standard mode, but
        // from a single `customDateTime` value in custom mode; both keep the timezone and
        // `containsTZ`.
        if (PrimitiveType.DateTime == targetType) return transaction.modifyChangeTypeNode(this) {
            formattingParameter = if(customFormatting) {
                val formatter = ChangeTypeFormatters.customDateTimeFormatter(formattingParameter)
                ChangeTypeFormatters.customDateTimeFormattingExpression(
                    customDateTime = formatter.customDateTime.value,
                    timezone = formatter.timezone.value,
                    containsTZ = containsTZ
                )
            } else {
                val formatter = ChangeTypeFormatters.dateTimeFormatter(formattingParameter)
                ChangeTypeFormatters.dateTimeFormattingExpression(
                    date = formatter.date.value,
                    time = formatter.time.value,
                    timezone = formatter.timezone.value,
                    containsTZ = containsTZ
                )
            }
        }

        return this
    }

    /**
     * Returns false when the graph has no resolve context for `fieldsToConvert`, and also for an
     * empty list. Otherwise it returns true as soon as any source column resolves to
     * `PrimitiveType.String`; columns that fail to resolve give null and count as not String.
     */
    fun showFormatters(compiledGraph: CompiledGraph): Boolean {
        val resolveContext = compiledGraph.getResolveContext(
            propertyPath(introspectionDescriptor.fieldsToConvert.identity)
        ) ?: return false

        return fieldsToConvert.any { conversion ->
            val field = resolveContext.resolveColumnExpression(conversion.fieldToConvert)
            field?.type == PrimitiveType.String
        }
    }

    /**
     * Works only for array and object node targets; any other `targetType` throws
     * `IllegalStateException` through `error`. It reads the node-wide type, not a conversion's own
     * type.
     */
    fun adjustedType(field: CompiledField): FieldType {
        return when (targetType) {
            is ArrayType -> ToArrayFunction.inferReturnType(
                listOf(
                    field.type
                )
            ) as FieldType
            is ObjectType -> ToObjectFunction.inferReturnTypeByField(field) as FieldType
            else -> error("Unsupported type: $targetType")
        }
    }

    /**
     * The node is in its initial state exactly when no fields are chosen for conversion.
     */
    override fun applyOnSiteCalculation(
        input: TableData?,
        cellView: CellView,
        preview: Boolean
    ): CellView? {
        return applyInitialStateCalculation(
            input, cellView, preview,
            isInitialState = fieldsToConvert.isEmpty()
        )
    }

    /**
     * Returns null when the new list equals the current one by `List` equality, so the caller can
     * skip the transaction. Otherwise it returns an action that captures this node and the new
     * list.
     */
    fun fillFieldsToConvert(newFieldsToConvert: List<Conversion>): ((GraphTransaction) -> Unit)? {
        if (newFieldsToConvert == fieldsToConvert) return null

        return { transaction ->
            transaction.modifyChangeTypeNode(this) {
                fieldsToConvert = newFieldsToConvert
            }
        }
    }

    /**
     * Unlike `fillFieldsToConvert`, this always returns an action. The action also resets
     * `formattingParameter` to the new type's default, using the node's current
     * `customFormatting`.
     */
    fun modifyTargetType(fieldType: FieldType): (GraphTransaction) -> Unit {
        return { transaction ->
            transaction.modifyChangeTypeNode(this) {
                this.targetType = fieldType

                val defaultFormattingExpression = ChangeTypeFormatters.defaultFormattingExpression(fieldType, customFormatting)
                if(formattingParameter != defaultFormattingExpression) formattingParameter = defaultFormattingExpression
            }
        }
    }

    /**
     * Records `type.typeName` in the scope before dispatching, for supported and unsupported types
     * alike. An unsupported type adds an `InvalidType` highlighter and returns null, which makes
     * the caller fall back to the raw column expression.
     */
    private fun CommitScope.compileChangeTypeFunction(type: FieldType): FunctionDeclaration? {
        compileString(type.typeName)
        return when (type) {
            PrimitiveType.Date -> ToDateFunction
            PrimitiveType.DateTime -> ToDateTimeFunction
            PrimitiveType.Time -> ToTimeFunction
            PrimitiveType.Integer -> ToIntegerFunction
            PrimitiveType.Float -> ToDecimalFunction
            PrimitiveType.Boolean -> ToBooleanFunction
            PrimitiveType.String -> ToStringFunction
            is ArrayType -> ToArrayFunction
            is ObjectType -> ToObjectFunction
            else -> {
                addHighlighterToScope(InvalidType("changeType node doesn't operate with type $type"))
                null
            }
        }
    }

    /**
     * Every read returns the same `ChangeTypeNodeIntrospection` object. Its descriptors name the
     * scopes that `compile` and `showFormatters` use.
     */
    override val introspectionDescriptor: ChangeTypeNodeIntrospection
        get() = ChangeTypeNodeIntrospection
}
