/*
 * Hands out unique output column names as fields are added to either side of a join node's
 * projection. The constructor seeds one map per side, from input column name to output name, and
 * one set of output names shared by both sides. Each add call gets a free name from
 * nameModification, which also records that name in the shared set, so later calls on either side
 * avoid it.
 */
package ai.garrovio.graph.utils

import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.types.JoinOutputColumn

class JoinNodeColumnNameManager(node: JoinNode, private val elementFactory: ElementFactory) {
    private val outputNamesMain = node.mainNode.projection.associate { it.inputColumn.columnName to it.outputColumn }.toMutableMap()
    private val outputNamesJoin = node.joinNode.nodeReference.projection.associate { it.inputColumn.columnName to it.outputColumn }.toMutableMap()
    /**
     * The union merges the two sides' names, so an output name used on both sides is stored once.
     */
    private val allNames = (node.mainNode.projection.map { it.outputColumn }.union(node.joinNode.nodeReference.projection.map { it.outputColumn })).toMutableSet()

    fun addToMainNodeProjection(fieldName: String): JoinOutputColumn {
        val newName = nameModification(fieldName, allNames, main = true)
        // Only the first name for a field is kept in the map, yet the returned column still uses
        // the fresh name, which stays reserved in allNames.
        if (!outputNamesMain.containsKey(fieldName)) {
            outputNamesMain[fieldName] = newName
        }
        return JoinOutputColumn(
            elementFactory.createColumnReferenceExpressionFromColumnName(fieldName),
            newName,
        )
    }

    fun addToJoinNodeProjection(fieldName: String): JoinOutputColumn {
        val newName = nameModification(fieldName, allNames, main = false)
        if (!outputNamesJoin.containsKey(fieldName)) {
            outputNamesJoin[fieldName] = newName
        }
        return JoinOutputColumn(
            elementFactory.createColumnReferenceExpressionFromColumnName(fieldName),
            newName,
        )
    }

    companion object {
        /**
         * Returns a name not yet in [usedNames], suffixing "_main"/"_join" and then a counter on clashes,
         * and records it in [usedNames].
         */
        internal fun nameModification(columnName: String, usedNames: MutableSet<String>, main: Boolean): String {
            val sidedName = if (usedNames.contains(columnName)) {
                columnName + "_" + if (main) "main" else "join"
            } else {
                columnName
            }
            var k = 1
            var freeName = sidedName
            // For example, with "id" and "id_main" taken, a main-side "id" becomes "id_main_1",
            // and "id_main_2" on the next clash.
            while (usedNames.contains(freeName)) {
                freeName = "${sidedName}_${k++}"
            }
            usedNames.add(freeName)
            return freeName
        }
    }
}
