/*
 * Wraps one output column of a union node with its input columns and a checked flag. setChecked
 * and setUnchecked leave this object unchanged: inside the given transaction they rewrite the
 * node's unitedColumns, setting isChecked on every entry whose outputColumn matches.
 */
package ai.garrovio.graph.utils

import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyUnionNode
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.types.graph.expression.FieldType

data class UnionOutputColumn(
    val outputColumn: String,
    val type: FieldType?,
    val inputColumnsList: MutableList<UnionInputColumn>,
    val isChecked: Boolean,
    private val unionNode: () -> UnionNode,
) {
    /**
     * Each read builds a new array from the list, so writes to the array do not reach
     * inputColumnsList.
     */
    val inputColumns: Array<UnionInputColumn>
        get() = inputColumnsList.toTypedArray()

    fun setChecked(transaction: GraphTransaction, unionNode: UnionNode? = null) {
        // A passed-in node takes priority, and the stored supplier is called only when it is null.
        val node = unionNode ?: this.unionNode()

        transaction.modifyUnionNode(node) {
            unitedColumns = node.unitedColumns.map {
                if(it.outputColumn == outputColumn) {
                    it.copy(isChecked = true)
                } else it
            }
        }
    }

    fun setUnchecked(transaction: GraphTransaction, unionNode: UnionNode? = null) {
        val node = unionNode ?: this.unionNode()
        transaction.modifyUnionNode(node) {
            unitedColumns = node.unitedColumns.map {
                if(it.outputColumn == outputColumn) {
                    it.copy(isChecked = false)
                } else it
            }
        }
    }
}
