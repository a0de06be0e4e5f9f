/*
 * Generates a YAML-shaped description of the app's graph model and writes it to app-schema.yml.
 * main fills one StringBuilder through printAppSchemaYaml and another through
 * printFunctionsSchema, then replaces any existing file with the two joined by a newline.
 * printAppSchemaYaml walks the fixed top-level lists below in a set order and writes one section
 * per list: nodes, types, enums, primitives, expressions, then expressionTypes. Indentation grows
 * in two-space steps, and printProperty writes each property line of a node or type. Keys and
 * values are built by plain string appends and are never quoted or escaped, so a name holding YAML
 * syntax passes through unchanged.
 */
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.DoubleTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeAliasIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.api.ApiHeaderPairIntrospection
import ai.garrovio.core.graph.node.api.ApiMethodIntrospection
import ai.garrovio.core.graph.node.api.AuthorizationKindIntrospection
import ai.garrovio.core.graph.node.api.AuthorizationTypeIntrospection
import ai.garrovio.core.graph.node.api.BodyKindIntrospection
import ai.garrovio.core.graph.node.api.BodyTypeIntrospection
import ai.garrovio.core.graph.node.api.ContentTypeIntrospection
import ai.garrovio.core.graph.node.api.PathTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.FormattingExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.PrimitiveValueExpressionIntrospection
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.graph.enums.introspection.AggregationKindIntrospection
import ai.garrovio.graph.enums.introspection.ChartTypeIntrospection
import ai.garrovio.graph.enums.introspection.ClusteringOptionIntrospection
import ai.garrovio.graph.enums.introspection.EndingRowsKindIntrospection
import ai.garrovio.graph.enums.introspection.EscapeSymbolKindIntrospection
import ai.garrovio.graph.enums.introspection.ExtensionTypeIntrospection
import ai.garrovio.graph.enums.introspection.FilterKindIntrospection
import ai.garrovio.graph.enums.introspection.FilterModeIntrospection
import ai.garrovio.graph.enums.introspection.FlowIdIntrospection
import ai.garrovio.graph.enums.introspection.GroupColorIntrospection
import ai.garrovio.graph.enums.introspection.JoinKindIntrospection
import ai.garrovio.graph.enums.introspection.LogicOperationIntrospection
import ai.garrovio.graph.enums.introspection.MaterializationOptionIntrospection
import ai.garrovio.graph.enums.introspection.NestKindIntrospection
import ai.garrovio.graph.enums.introspection.NoteColorIntrospection
import ai.garrovio.graph.enums.introspection.PivotKindIntrospection
import ai.garrovio.graph.enums.introspection.SaveOptionIntrospection
import ai.garrovio.graph.enums.introspection.SeparatorKindIntrospection
import ai.garrovio.graph.enums.introspection.SortKindIntrospection
import ai.garrovio.graph.enums.introspection.SpecialValuesLocationIntrospection
import ai.garrovio.graph.enums.introspection.StartingRowsKindIntrospection
import ai.garrovio.graph.enums.introspection.TableInfoIntrospection
import ai.garrovio.graph.enums.introspection.UnnestKindIntrospection
import ai.garrovio.graph.enums.introspection.WindowFunctionKindIntrospection
import ai.garrovio.graph.nodes.introspection.APITableNodeIntrospection
import ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ChangeTypeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ChartNodeIntrospection
import ai.garrovio.graph.nodes.introspection.CountMatchesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.DestinationNodeIntrospection
import ai.garrovio.graph.nodes.introspection.EditableSourceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ExternalAPINodeIntrospection
import ai.garrovio.graph.nodes.introspection.ExtractNodeIntrospection
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.graph.nodes.introspection.GroupByNodeIntrospection
import ai.garrovio.graph.nodes.introspection.GroupNodeIntrospection
import ai.garrovio.graph.nodes.introspection.IfThenElseNodeIntrospection
import ai.garrovio.graph.nodes.introspection.JoinNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MagicColumnNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MagicTransformNodeIntrospection
import ai.garrovio.graph.nodes.introspection.MaterializedNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NativeSQLNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NestNodeIntrospection
import ai.garrovio.graph.nodes.introspection.NotesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.PivotNodeIntrospection
import ai.garrovio.graph.nodes.introspection.RecipeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.RemoveDuplicatesNodeIntrospection
import ai.garrovio.graph.nodes.introspection.ReplaceNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SliceFieldsNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SortNodeIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeEmptyIntrospection
import ai.garrovio.graph.nodes.introspection.SplitNodeIntrospection
import ai.garrovio.graph.nodes.introspection.StandardizeNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SubflowNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnionNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnnestNodeIntrospection
import ai.garrovio.graph.nodes.introspection.UnpivotNodeIntrospection
import ai.garrovio.graph.nodes.introspection.WindowExpressionNodeIntrospection
import ai.garrovio.graph.types.AggregationExpressionIntrospection
import ai.garrovio.graph.types.AggregationInvocationIntrospection
import ai.garrovio.graph.types.AggregationTypeIntrospection
import ai.garrovio.graph.types.ChartAggregationIntrospection
import ai.garrovio.graph.types.ChartColorIntrospection
import ai.garrovio.graph.types.ColumnNameIntrospection
import ai.garrovio.graph.types.ColumnToDivideIntrospection
import ai.garrovio.graph.types.ColumnValuesIntrospection
import ai.garrovio.graph.types.ConversionIntrospection
import ai.garrovio.graph.types.DestinationFileTypeIntrospection
import ai.garrovio.graph.types.DictionaryEntryTypeIntrospection
import ai.garrovio.graph.types.DictionaryTypeIntrospection
import ai.garrovio.graph.types.ExtractOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.FieldToGroupByIntrospection
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.graph.types.GroupByColumnReferenceIntrospection
import ai.garrovio.graph.types.InternalNewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.types.JoinNodeReferenceIntrospection
import ai.garrovio.graph.types.JoinOutputColumnIntrospection
import ai.garrovio.graph.types.JoiningColumnPairIntrospection
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.NewFieldRecordIntrospection
import ai.garrovio.graph.types.NewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.types.NodeColumnIntrospection
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.types.ProjectedFieldIntrospection
import ai.garrovio.graph.types.ProjectionNodeReferenceIntrospection
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.graph.types.RowTypeIntrospection
import ai.garrovio.graph.types.RowsWindowIntrospection
import ai.garrovio.graph.types.SavedProjectedFieldIntrospection
import ai.garrovio.graph.types.SplitOutputColumnsSpecsTypeIntrospection
import ai.garrovio.graph.types.StandardizedEntryTypeIntrospection
import ai.garrovio.graph.types.UnitedColumnIntrospection
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection
import ai.garrovio.graph.types.filter.AdditionalFilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.ConditionGroupIntrospection
import ai.garrovio.graph.types.filter.ConditionIntrospection
import ai.garrovio.graph.types.filter.FilterAdditionalElementIntrospection
import ai.garrovio.graph.types.filter.FilterFormulaIntrospection
import ai.garrovio.graph.types.filter.FilterFunctionCallIntrospection
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.graph.types.filter.SingleFilterIntrospection
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.ExpressionType
import ai.garrovio.types.graph.expression.NoType
import ai.garrovio.types.graph.expression.NullType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType

import java.nio.file.Paths

import kotlin.enums.EnumEntries
import kotlin.io.path.createFile
import kotlin.io.path.deleteExisting
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlin.reflect.full.memberProperties

/**
 * The private top-level lists declared further down are initialised in the file facade's static
 * initialiser before main runs, so they are ready even though they appear later in the file.
 */
fun main() {
    // Every line written to this builder ends with '\n', so the builder ends with a newline once
    // it is filled.
    val appSchema: StringBuilder = StringBuilder()
    appSchema.printAppSchemaYaml()

    // Kept in its own builder so its text can be placed after the whole app schema instead of
    // mixed into it.
    val functionsSchema: StringBuilder = StringBuilder()
    printFunctionsSchema(functionsSchema)


    // The path is relative, so the file lands in the process working directory. createFile throws
    // FileAlreadyExistsException on an existing file, which is why the delete must run first.
    Paths.get("app-schema.yml").apply {
        // A stale file from an earlier run is removed so that createFile below can succeed.
        if (exists())
            deleteExisting()
        createFile()
    }.writeText(
        appSchema.toString()
            .plus("\n")
            .plus(functionsSchema.toString())
    )
}

/**
 * Writes top-level section keys at column 0, entry keys at column 2, their sub-keys at column 4
 * and property or field lines at column 6. Entry keys come from `::class.qualifiedName`, which
 * gives the object's fully qualified class name, or the text "null" for an anonymous or local
 * class.
 */
private fun StringBuilder.printAppSchemaYaml() {
    this.append("nodes:").append('\n')
    // Entries appear in the order of nodesIntrospection. A node with no properties still gets a
    // "properties:" line with nothing under it, which YAML reads as null.
    nodesIntrospection.forEach { node ->
        this.append(" ".repeat(2) + "${node::class.qualifiedName}:").append('\n')
        this.append(" ".repeat(4) + "properties:").append('\n')
        // Each property line is formatted by printProperty, so list-typed properties show their
        // element type in angle brackets.
        node.properties.forEach { property ->
            printProperty(property)
        }
    }
    // The types section uses the same entry shape as nodes, driven by typeIntrospections.
    this.append("types:").append('\n')
    typeIntrospections.forEach { type ->
        this.append(" ".repeat(2) + "${type::class.qualifiedName}:").append('\n')
        this.append(" ".repeat(4) + "properties:").append('\n')
        // Property lines sit at six spaces under the four-space "properties:" key, matching the
        // node entries.
        type.properties.forEach { property ->
            printProperty(property)
        }
    }
    // The list introspection is written by hand after the loop, so it always appears as the last
    // entry under types. Its single property has an empty value because there is no particular
    // element type to show here.
    this.append(" ".repeat(2) + "${ListTypeIntrospection::class.qualifiedName}:").append('\n')
    this.append(" ".repeat(4) + "properties:").append('\n')
    // Nothing follows "elementType: " on this line, so the key parses as null.
    this.append(" ".repeat(6) + "elementType: ").append('\n')
    this.append("enums:").append('\n')
    // Each enum's allowed values come from the runtime class of its default value, not from the
    // introspection object.
    enumIntrospections.forEach { enum ->
        this.append(" ".repeat(2) + "${enum::class.qualifiedName}:").append('\n')
        // defaultValue is printed through its toString, which for an enum constant is its name.
        this.append(" ".repeat(4) + "default: ${enum.defaultValue}").append('\n')
        // The cast requires every defaultValue in enumIntrospections to be a non-null enum
        // constant, otherwise it throws and no file is written. List.toString gives flow-sequence
        // text. For example, constants A and B with default A produce "default: A" and "values:
        // [A, B]".
        val values = (enum.defaultValue as Enum<*>)::class.java.enumConstants.asList()
        this.append(" ".repeat(4) + "values: $values").append('\n')
    }
    // Each primitive entry records only its typeId, printed through toString.
    this.append("primitives:").append('\n')
    primitiveIntrospections.forEach { primitive ->
        this.append(" ".repeat(2) + "${primitive::class.qualifiedName}:").append('\n')
        this.append(" ".repeat(4) + "type: ${primitive.typeId}").append('\n')
    }
    this.append("expressions:").append('\n')
    // Each expression introspection is described by reflecting over its own class, not over the
    // expression it introspects.
    expressionIntrospections.forEach { expression ->
        this.append(" ".repeat(2) + "${expression::class.qualifiedName}:").append('\n')
        this.append(" ".repeat(4) + "dataFields:").append('\n')
        // memberProperties, from kotlin-reflect, includes inherited properties. Each becomes
        // "name: KType". For example, a String property named id prints "id: kotlin.String", with
        // a trailing '?' if the type is nullable.
        expression::class.memberProperties.forEach {
            this.append(
                " ".repeat(6) + "${it.name}: ${it.returnType}"
            ).append('\n')
        }
    }
    // The trailing space after the colon does not affect YAML parsing of the key.
    this.append("expressionTypes: ").append('\n')
    // Only types listed in `types` are printed, each keyed by its toString. A type with no
    // typesMap entry, such as NullType, prints "mapping: null".
    types.forEach { type ->
        this.append(" ".repeat(2) + "$type:").append('\n')
        // The mapped names print as a flow list. For example, PrimitiveType.Integer gives
        // "mapping: [integer, bigint, numeric, number]". Multi-word names such as "double
        // precision" stay unquoted, which YAML accepts inside a flow sequence.
        this.append(" ".repeat(4) + "mapping: ${typesMap[type]}").append('\n')
    }
    // EnumType entries share the expressionTypes section with the types above, keyed by constant
    // name. Their keys therefore must not clash with the toString of any entry in `types`.
    enumTypes.forEach { enum ->
        this.append(" ".repeat(2) + "${enum.name}:").append('\n')
        // values here is a member of EnumType, printed through its toString.
        this.append(" ".repeat(4) + "parsedValues: ${enum.values}").append('\n')
    }
}

// The part before '@' drops the identity hash of the default toString()
private fun StringBuilder.printProperty(property: PropertyIntrospection<*, *>) {
    // For a list property, the element type goes inside angle brackets after
    // ListTypeIntrospection's qualified name. For example, a property "items" gives "items:
    // <ListTypeIntrospection FQN><ElementClass>". Other properties print their type's toString
    // directly. The `is` check smart-casts propertyType so that elementType can be read.
    this.append(" ".repeat(6) +
            if (property.propertyType is ListTypeIntrospection<*>)
                "${property.propertyName}: ${ListTypeIntrospection::class.qualifiedName}<${property.propertyType.elementType.toString().split("@")[0]}>"
            else
                "${property.propertyName}: ${property.propertyType.toString().split("@")[0]}"

    ).append('\n')
}

/**
 * These are the only node introspections written to the schema, and they appear in this order. A
 * new node type appears in the output only once it is added here.
 */
private val nodesIntrospection: List<NodeIntrospectionBase<out Node>> =
    listOf(
        AddExpressionFieldNodeIntrospection,
        APITableNodeIntrospection,
        ChangeTypeNodeIntrospection,
        ChartNodeIntrospection,
        CountMatchesNodeIntrospection,
        DestinationNodeIntrospection,
        EditableSourceNodeIntrospection,
        ExternalAPINodeIntrospection,
        ExtractNodeIntrospection,
        FilterNodeIntrospection,
        GroupByNodeIntrospection,
        GroupNodeIntrospection,
        IfThenElseNodeIntrospection,
        JoinNodeIntrospection,
        MagicColumnNodeIntrospection,
        MagicTransformNodeIntrospection,
        MaterializedNodeIntrospection,
        NativeSQLNodeIntrospection,
        NestNodeIntrospection,
        NotesNodeIntrospection,
        PivotNodeIntrospection,
        RecipeNodeIntrospection,
        RemoveDuplicatesNodeIntrospection,
        ReplaceNodeIntrospection,
        SliceFieldsNodeIntrospection,
        SortNodeIntrospection,
        sourceNodeEmptyIntrospection,
        SplitNodeIntrospection,
        StandardizeNodeIntrospection,
        SubflowNodeIntrospection,
        UnionNodeIntrospection,
        UnnestNodeIntrospection,
        UnpivotNodeIntrospection,
        WindowExpressionNodeIntrospection
    )

/**
 * Entries under the types section, in this order. ListTypeIntrospection is written separately
 * after these.
 */
private val typeIntrospections: List<TypeIntrospectionBase<out SupportsIntrospection>> =
    listOf(
        ConditionIntrospection,
        ConditionGroupIntrospection,
        FilterIntrospection,
        FilterAdditionalElementIntrospection,
        AdditionalFilterFunctionCallIntrospection,
        FilterFormulaIntrospection,
        FilterFunctionCallIntrospection,
        SingleFilterIntrospection,
        AggregationInvocationIntrospection,
        AggregationTypeIntrospection,
        ApiHeaderPairIntrospection,
        AuthorizationTypeIntrospection,
        BodyTypeIntrospection,
        ChartAggregationIntrospection,
        ColumnNameIntrospection,
        ColumnToDivideIntrospection,
        ColumnValuesIntrospection,
        ConversionIntrospection,
        DestinationFileTypeIntrospection,
        DictionaryEntryTypeIntrospection,
        DictionaryTypeIntrospection,
        ExtractOutputColumnsSpecsTypeIntrospection,
        FieldToGroupByIntrospection,
        FieldToSortByIntrospection,
        GroupByColumnReferenceIntrospection,
        InternalNewFieldWithJsonRecordIntrospection,
        JoiningColumnPairIntrospection,
        JoinNodeReferenceIntrospection,
        JoinOutputColumnIntrospection,
        NewColumnIntrospection,
        NewFieldRecordIntrospection,
        NewFieldWithJsonRecordIntrospection,
        NodeAliasIntrospection,
        NodeColumnIntrospection,
        NodeReferenceIntrospection,
        PathTypeIntrospection,
        PatternTypeIntrospection,
        ProjectedFieldIntrospection,
        ProjectionNodeReferenceIntrospection,
        PromptTypeIntrospection,
        RowsWindowIntrospection,
        RowTypeIntrospection,
        SavedProjectedFieldIntrospection,
        SplitOutputColumnsSpecsTypeIntrospection,
        StandardizedEntryTypeIntrospection,
        UnitedColumnIntrospection,
        WindowFunctionInvocationIntrospection,
        AggregationExpressionIntrospection,
    )

/**
 * Every entry's defaultValue must be an enum constant, because printAppSchemaYaml casts it to
 * Enum<*> to list that enum's constants.
 */
private val enumIntrospections: List<PrimitiveTypeIntrospection<Any>> =
    listOf(
        AggregationKindIntrospection,
        ApiMethodIntrospection,
        AuthorizationKindIntrospection,
        BodyKindIntrospection,
        ChartColorIntrospection,
        ChartTypeIntrospection,
        ClusteringOptionIntrospection,
        ContentTypeIntrospection,
        EndingRowsKindIntrospection,
        EscapeSymbolKindIntrospection,
        ExtensionTypeIntrospection,
        FilterKindIntrospection,
        FilterModeIntrospection,
        GroupColorIntrospection,
        JoinKindIntrospection,
        LogicOperationIntrospection,
        MaterializationOptionIntrospection,
        NestKindIntrospection,
        NoteColorIntrospection,
        PivotKindIntrospection,
        SaveOptionIntrospection,
        SeparatorKindIntrospection,
        SortKindIntrospection,
        SpecialValuesLocationIntrospection,
        StartingRowsKindIntrospection,
        TableTypeIntrospection,
        UnnestKindIntrospection,
        WindowFunctionKindIntrospection
    )

/**
 * Typed with a star projection because only the introspection object's class is read, through
 * reflection, never its values.
 */
private val expressionIntrospections: List<PrimitiveTypeIntrospection<*>> =
    listOf(
        BooleanExpressionIntrospection,
        ColumnReferenceExpressionIntrospection,
        ConnectionIntrospection,
        FlowIdIntrospection,
        FormattingExpressionIntrospection,
        JsonPathExpressionIntrospection,
        NodeIdIntrospection,
        PrimitiveValueExpressionIntrospection,
        ValueExpressionIntrospection,
        TableInfoIntrospection
    )

/**
 * Each entry is printed with its typeId only.
 */
private val primitiveIntrospections: List<PrimitiveTypeIntrospection<Any>> =
    listOf(
        BooleanTypeIntrospection,
        DoubleTypeIntrospection,
        FieldTypeIntrospection,
        IntTypeIntrospection,
        StringTypeIntrospection,
    )

/**
 * Sets which expression types get a mapping line and in what order: AnyType, NoType and NullType
 * first, then every PrimitiveType constant in declaration order. typesMap keys that are absent
 * here, such as ArrayType.nullArray and ObjectType.empty, are not written.
 */
private val types = listOf(
    AnyType,
    NoType,
    NullType,
    *PrimitiveType.entries.toTypedArray(),
)

/**
 * An immutable list of EnumType constants in declaration order, which is the order of their output
 * lines.
 */
private val enumTypes: EnumEntries<EnumType> =
    EnumType.entries

/**
 * Looked up by key equality with the entries of `types`. A key missing here prints as null, and a
 * list's order is the order its names appear in the output.
 */
private val typesMap: Map<ExpressionType, List<String>> =
    mapOf(
        AnyType to listOf("kotlin.Any"),
        NoType to listOf("kotlin.Unit"),
        PrimitiveType.Integer to listOf("integer", "bigint", "numeric", "number"),
        PrimitiveType.Boolean to listOf("boolean"),
        PrimitiveType.Float to listOf("real", "double precision", "float"),
        PrimitiveType.String to listOf("string", "text", "character varying"),
        PrimitiveType.Date to listOf("date"),
        PrimitiveType.Time to listOf(
            "time with time zone",
            "time without time zone",
            "time"
        ),
        PrimitiveType.DateTime to listOf(
            "datetime",
            "timestamp",
            "timestamp with time zone",
            "timestamp with local time zone",
            "timestamp without time zone",
            "timestamp_tz",
            "timestamp_ltz",
            "timestamp_ntz",
            "timestamptz",
            "timestampltz",
            "timestampntz"
        ),
        ArrayType.nullArray to listOf("array"),
        ObjectType.empty to listOf("object"),
    )
