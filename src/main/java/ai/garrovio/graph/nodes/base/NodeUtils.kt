/*
 * Helpers for node placement and table previews: whether a node may join a container, moving a
 * node through a transaction, resetting column modification status, naming a new column, and
 * building an initial preview from a node's input table. applyInitialStateCalculation uses the two
 * column helpers to copy input columns as unaltered and to name an added column.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.PreviewCellView
import ai.garrovio.core.table.StringTableColumn
import ai.garrovio.core.table.TableColumn
import ai.garrovio.core.table.TableData
import ai.garrovio.core.table.isNullOrEmpty
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.tools.tools.NameUtils
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

/**
 * Container nodes can never be placed in a container, and any other node qualifies only while it
 * has no container yet.
 */
fun Node.canBeAddedToContainer(): Boolean {
    return when (this) {
        is ContainerNode, ->false
        else -> !hasContainerNode
    }
}

fun Node.moveNode(transaction: GraphTransaction, x: Int, y: Int, containerId: NodeId? = null) {
    transaction.setNodeProperty<Node>(id.path.appendProperty(introspectionDescriptor.x.identity), x)
    transaction.setNodeProperty<Node>(id.path.appendProperty(introspectionDescriptor.y.identity), y)
    // A null container leaves the existing container property untouched, so this call cannot take
    // a node out of its container.
    containerId?.let {
        transaction.setNodeProperty<Node>(
            id.path.appendProperty(introspectionDescriptor.groupNodeId.identity),
            containerId
        )
    }
}

fun List<TableColumn>.copyWithClearStatus(): List<TableColumn> {
    return map { column -> column.withFieldInfo(column.fieldInfo.copy(modificationStatus = FieldModificationStatus.Unaltered)) }
}

fun newColumnName(columns: List<TableColumn>): String {
    val names = HashSet<String>().apply {
        columns.forEach {
            add(it.fieldInfo.name)
        }
    }
    // Takes the last index NameUtils reports as used among the names and adds one, so a reported 2
    // gives "Column 3"; with no index reported the name is plain "Column".
    val newColumnNumber = NameUtils.getUsedIndexes(names).lastOrNull()
    return if (newColumnNumber != null) "Column ${(newColumnNumber + 1)}" else "Column"
}

fun applyInitialStateCalculation(
    input: TableData?,
    cellView: CellView,
    preview: Boolean,
    isInitialState: Boolean,
    withNewColumn: Boolean = false,
    createColumn: ((CellView) -> TableColumn)? = null
): CellView? {
    // A preview is built only for a preview request on an initial state whose cell view is still
    // empty and whose input has data; every other case returns null.
    if (preview && !input.isNullOrEmpty() && isInitialState && cellView.isEmpty) {
        val providedCells = input.providedCells
        val cols = providedCells.cols.copyWithClearStatus()
        // A supplied createColumn wins; otherwise a string column is added, e.g. with 3 columns
        // and 5 rows it gets index 4, status Added and 5 default string values.
        val newColumn = when {
            !withNewColumn -> null
            createColumn != null -> createColumn(providedCells)
            else -> StringTableColumn(
                FieldInfoBuilder(
                    id = CompiledField.generateOnSiteCalculationId(),
                    index = providedCells.colsCount + 1,
                    name = newColumnName(providedCells.cols),
                    type = PrimitiveType.String,
                    metaInfo = null,
                    modificationStatus = FieldModificationStatus.Added
                ).build(),
                values = List(providedCells.rowsCount, { StringTypeIntrospection.defaultValue })
            )
        }
        return PreviewCellView(
            rows = providedCells.rows,
            cols = if (newColumn != null) cols + newColumn else cols
        )
    }
    return null
}
