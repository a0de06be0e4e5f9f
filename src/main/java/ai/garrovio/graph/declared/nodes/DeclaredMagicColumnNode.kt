/*
 * Holds the compiled form of a MagicColumnNode. It keeps the upstream table it reads, the output
 * field, the prompt expression, the AI request config and the enrichment API key descriptor. The
 * node's input columns come from the prompt's column dependencies. The request config's
 * structured-output fields decide whether the raw result is used. It is both an external-calls
 * node and a follow-up node.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.expressions.declared.DeclaredExpressionWithColumns
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.MagicColumnNode
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptor
import ai.garrovio.types.graph.field.CompiledField

/**
 * Declared node: compiled representation of a [MagicColumnNode].
 */
class DeclaredMagicColumnNode constructor(
    override val declaration: MagicColumnNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    override val outputField: CompiledField,
    override val saveRawResponse: Boolean,
    override val cleanupNodeDictionary: Boolean,
    override val unnestFields: List<CompiledUnnestField>,
    val prompt: DeclaredExpressionWithColumns,
    val requestDescriptor: AINodeRequestConfigDescriptor,
    val apiKey: EnrichmentApiKeyDescriptor,
) : DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields,
        fieldsMetaInfo,
    ), DeclaredExternalCallsNode, DeclaredFollowUpNode {

    /**
     * The input columns are the columns the prompt expression depends on, copied into a list in
     * dependsOn's iteration order. A prompt that references no column gives an empty list.
     */
    override fun inputColumns(): List<String> = prompt.dependsOn.toList()

    /**
     * True when the request config defines no manual structured-output fields.
     */
    fun useRawResult(): Boolean = requestDescriptor.structuredOutput.manualFields.isEmpty()
}
