/*
 * Wraps a chart declaration as a group-by node whose result is also a local file destination. The
 * single sort spec is handed to the parent as a one-element list. Every file setting is fixed: a
 * rewritten CSV named after the node id, semicolon separators, backslash escaping, a header row
 * and no catalog entry.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.SaveOption
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.graph.declared.CompiledSortByColumnOrAggregation
import ai.garrovio.graph.declared.nodes.provider.DeclaredLocalFileDestinationNode
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

/**
 * Aggregation, grouping, sort and used-field lists go straight to DeclaredGroupByNode;
 * temporaryFile defaults to false unless a caller passes it.
 */
class DeclaredChartNode constructor(
    override val declaration: ChartNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    override val fieldsMetaInfo: List<FieldInfo>,

    dependsOnTable: CompiledNodeReference,
    aggregationColumns: List<Pair<CompiledField, DeclaredValueExpression>>,
    groupBy: List<DeclaredColumnReferenceExpression>,
    orderBy: CompiledSortByColumnOrAggregation,
    usedPreviousFields: List<String>,

    override val temporaryFile: Boolean = false
) : DeclaredGroupByNode(
    declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo,
    dependsOnTable, aggregationColumns, groupBy, listOf(orderBy), false, usedPreviousFields
),
    DeclaredDestinationNode,
    DeclaredLocalFileDestinationNode {

    override val id: NodeId
        get() = declaration.id

    override val overwriteDestination: Boolean
        get() = true

    override val destinationFolder: String
        get() = ""

    /**
     * The name is built from the declaration's id, so an id value of 7 gives chart7.csv; because
     * destinationFolder is empty, the name alone locates the file.
     */
    override val destinationFile: String
        get() = "chart${declaration.id.id}.csv"

    override val separator: Char
        get() = ';'

    override val escapeSymbol: Char
        get() = '\\'

    override val headersAsFirstRow: Boolean
        get() = true

    override val saveOption: SaveOption
        get() = SaveOption.REWRITE

    /**
     * Both flags start false and have private setters, and nothing in this class sets them.
     */
    override var addToCatalog: Boolean = false
        private set

    override var onlyPrimitiveColumns: Boolean = false
        private set

}
