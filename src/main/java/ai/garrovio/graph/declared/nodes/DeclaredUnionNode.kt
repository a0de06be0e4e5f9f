/*
 * Models a node that unions several upstream tables, reporting them as its dependencies and
 * dividing sample limits among them.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.graph.declared.CompiledOutputColumn
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.types.graph.field.CompiledField
import kotlin.math.ceil
import kotlin.math.roundToInt

class DeclaredUnionNode(
    override val declaration: UnionNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    val dependsOnTables: Array<CompiledNodeReference>,
    val outputColumns: Array<CompiledOutputColumn>
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo
) {

    /**
     * asList wraps the array without copying, so this list follows the order of dependsOnTables
     * and reflects any later change to that array.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase> get() {
        return dependsOnTables.asList()
    }

    // Spread the sample limit evenly over all unioned tables.
    override fun getSampleSourceTableLimit(tableLimit: Int): Int {
        // The division rounds up, so the per-table limits can add up to more than tableLimit: 10
        // over 3 tables gives ceil(3.33) = 4 each, 12 in total. With no tables, a positive limit
        // divides by zero to infinity and becomes Int.MAX_VALUE.
        return ceil(tableLimit.toDouble() / dependsOnTables.size).roundToInt()
    }
}
