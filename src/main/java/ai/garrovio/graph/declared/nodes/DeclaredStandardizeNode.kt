/*
 * Compiles a standardize declaration into a follow-up node that also serves an artefact. The
 * artefact is a two-column string table built from the dictionary. The schema names the columns
 * value and standard, and each data row fills them in that order, so the two must stay aligned.
 * The rows are computed once at construction, with one row for each value in each dictionary
 * entry.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.DeclaredStandardizedEntry
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.declared.nodes.provider.ArtefactProvider
import ai.garrovio.graph.nodes.StandardizeNode
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField

class DeclaredStandardizeNode(
    override val declaration: StandardizeNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val sourceColumn: DeclaredColumnReferenceExpression,
    val dictionary: List<DeclaredStandardizedEntry>,
    val clusteringOption: ClusteringOption,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredFollowUpNode, ArtefactProvider {
    /**
     * Column order here must match each row in artefactData: the cleaned value comes first and the
     * standard second.
     */
    override val artefactSchema: List<CompiledField> = listOf(
        CompiledField(
            "value",
            PrimitiveType.String,
        ),
        CompiledField(
            "standard",
            PrimitiveType.String,
        ),
    )

    // One row per dictionary value: the value stripped of non-alphanumeric characters, and its standard.
    override val artefactData: List<List<String?>> = dictionary.flatMap { (standard, values) ->
        values.map { value ->
            listOf(
                value?.replace(regex, ""),
                standard,
            )
        }
    }

    private companion object {
        /**
         * This removes every character outside ASCII letters and digits, so "A-1 b" becomes "A1b";
         * a null value stays null through the safe call. The regex is built lazily and shared by
         * all instances.
         */
        private val regex: Regex by lazy { Regex("[^a-zA-Z0-9]") }
    }
}
