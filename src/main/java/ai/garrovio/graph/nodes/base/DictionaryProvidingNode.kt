package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.table.CellView
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.dictionary.PreparedTableData
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField

/**
 * Interface for nodes that use dictionaries to transform values.
 */
interface DictionaryProvidingNode : Node {

    /**
     * Number of rows to process per batch.
     */
    val rowsBatchSize: Int

    /**
     * The last row index that was updated.
     *
     * -1 means no updates have been processed yet.
     */
    val lastRowUpdated: Int

    /**
     * The target data type for the output column.
     */
    val targetType: FieldType


    /**
     * Written together with targetType by setInferredTargetTypeAndFormatBuilder.
     */
    val format: String

    val cleanupNodeDictionary: Boolean

    /**
     * Emptiness is tied only to the -1 sentinel that reset restores, so any advance of
     * lastRowUpdated marks the dictionary as non-empty.
     */
    fun isEmptyDictionary(): Boolean = lastRowUpdated == DEFAULT_LAST_UPDATE

    /**
     * Checks if all columns required by dictionary exist in the input data.
     *
     * @param dictionaryColumns List of column names used in the dictionary
     * @param inputColumns List of column names available from the input node
     * @return true if all dictionary columns are present in inputColumns, false otherwise
     */
    fun validDictionary(
        dictionaryColumns: Set<String>,
        inputColumns: Set<String>
    ): Boolean = dictionaryColumns.all { inputColumns.contains(it) }


    /**
     * Puts lastRowUpdated back to DEFAULT_LAST_UPDATE, so isEmptyDictionary() is true afterwards.
     */
    @Suppress("UNCHECKED_CAST")
    fun reset(transaction: GraphTransaction): Node {
        // The unchecked cast assumes the descriptor is a NodeIntrospectionBase; any other
        // descriptor fails here at runtime.
        val nodeBuilder = (introspectionDescriptor as NodeIntrospectionBase<Node>).createBuilder(this)
        nodeBuilder.setValue("lastRowUpdated", DEFAULT_LAST_UPDATE)
        return transaction.modifyNodeInternal(nodeBuilder.build())
    }


    /**
     * Prepares table data in dictionary-ready format.
     *
     * Extracts the specified columns from the cell and validates their existence in the
     * provided fields. Returns typed data structured as [row][column] where each element
     * is a Pair<FieldType, Any?>.
     *
     * @param inputNodesProvidedFields List of field descriptors available from input nodes
     * @param inputColumns List of required column names to extract from the cell
     * @param providedCell CellView containing the table data to process
     * @param additionalColumns Optional additional column names to include beyond [inputColumns]
     *
     * @return The typed rows together with the used fields; empty if this node is not a [FollowUpNode]
     *
     * @throws IllegalArgumentException if any column in [inputColumns] or [additionalColumns]
     *         is not found in [inputNodesProvidedFields]
     */
    fun prepareTableData(
        inputNodesProvidedFields: List<CompiledField>,
        inputColumns: List<String>,
        providedCell: CellView,
        additionalColumns: List<String> = emptyList()
    ): PreparedTableData {
        // Nodes without an input node get empty rows and no columns instead of an error.
        if (this !is FollowUpNode) {
            return PreparedTableData(emptyList(), emptyList())
        }

        // A set removes names listed in both lists, so each appears once; insertion order is kept,
        // so inputColumns come first.
        val columnNames = buildSet {
            addAll(inputColumns)
            addAll(additionalColumns)
        }

        // The first field with a matching name wins; a name with no field throws
        // IllegalArgumentException before any row is read.
        val usedFields = columnNames.map { columnName ->
            requireNotNull(inputNodesProvidedFields.firstOrNull { it.name == columnName }) {
                "Field $columnName not found in $inputNodesProvidedFields"
            }
        }

        // A field can be declared upstream yet absent from this cell, which gives null here.
        val usedColumns = usedFields.map { f ->
            providedCell.cols.firstOrNull { it.fieldInfo.name == f.name }
        }

        val rowsCount = providedCell.rowsCount

        // Each present column must hold at least rowsCount values, or indexing by i fails.
        val typedData = List(rowsCount) { i ->
            usedColumns.map { col ->
                if (col == null) {
                    // Missing columns still take a slot, so every row stays as wide as usedFields.
                    // For example, with 3 fields and 1 missing, each row has 3 pairs, one of them
                    // (String, null).
                    PrimitiveType.String to null
                } else {
                    col.fieldInfo.type to col.values[i]
                }
            }
        }

        return PreparedTableData(
            typedData = typedData,
            inputFields = usedFields
        )
    }

    fun prepareDataForExternalCalls(
        compiledNode: DeclaredExternalCallsNode,
        parentNode: CompiledNode,
        providedCell: CellView,
        dictionary: NodeDictionary = NodeDictionary.empty,
        updateMode: UpdateMode
    ): DataForExternalCalls

    fun setInferredType(
        type: FieldType,
        format: String
    ): (GraphTransaction) -> Unit

    /**
     * Returns a transaction modification function that increments the last processed row index.
     *
     * @return A function that accepts a [GraphTransaction] and updates the lastRowUpdated property
     */
    @Suppress("UNCHECKED_CAST")
    fun increaseLastRowUpdated(): (GraphTransaction) -> Unit = { transaction ->
        val nodeBuilder = (introspectionDescriptor as NodeIntrospectionBase<Node>).createBuilder(this)
        nodeBuilder.setValue("lastRowUpdated", lastRowUpdated + 1)
        transaction.modifyNodeInternal(nodeBuilder.build())
    }

    /**
     * This also advances lastRowUpdated by one, like increaseLastRowUpdated; from -1 it becomes 0,
     * and the dictionary no longer counts as empty.
     */
    fun setInferredTargetTypeAndFormatBuilder(
        type: FieldType,
        format: String
    ): (ElementBuilder<*>) -> Unit = { builder ->
        builder.setValue("targetType", type)
        builder.setValue("format", format)
        builder.setValue("lastRowUpdated", lastRowUpdated + 1)
    }

    companion object {
        // Default batch size for processing rows
        const val DEFAULT_ROWS_BATCH_SIZE: Int = 10

        // Value for lastRowUpdated when no processing has occurred
        const val DEFAULT_LAST_UPDATE = -1

        // Group name for output columns field
        const val OUTPUT_COLUMNS_GROUP_NAME = "Output"

        // Group name for settings field
        const val SETTINGS_GROUP_NAME = "Settings"
    }
}
