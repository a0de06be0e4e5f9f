/*
 * Describes a compiled join of a main table with a joining table that produces the given output
 * columns. Both tables are dependencies. When sample data is built for a cross join, it caps each
 * source table so that the joined output stays close to the requested row limit.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.graph.declared.CompiledJoinNodeReference
import ai.garrovio.graph.declared.CompiledJoinOutputColumn
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.types.graph.field.CompiledField
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * previewFields is the list the base class receives as fieldsMetaInfo. This class implements no
 * follow-up interface because it has two inputs.
 */
class DeclaredJoinNode(
        override val declaration: JoinNode,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: String,
        providedFields: List<CompiledField>,
        previewFields: List<FieldInfo>,
        val mainTable: CompiledNodeReference,
        val joiningTable: CompiledJoinNodeReference,
        val outputColumns: Array<CompiledJoinOutputColumn>
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        previewFields
)  {
    /**
     * The list keeps mainTable first and joiningTable second.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf(mainTable, joiningTable)

    // A cross join multiplies row counts, so each source is limited to the square root of the limit.
    override fun getSampleSourceTableLimit(tableLimit: Int): Int? {
        // Reference equality works here because enum constants are singletons.
        return if (joiningTable.joinKind === JoinKind.CROSS) {
            // Example: a limit of 10 gives sqrt 3.16, which ceil raises to 4, so each side keeps 4
            // rows and the product is at most 16. Because of ceil, that product is never below the
            // limit.
            ceil(sqrt(tableLimit.toDouble())).roundToInt()
        } else {
            // Other join kinds leave the per-source limit unset by this node.
            null
        }
    }
}
