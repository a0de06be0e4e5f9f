/*
 * Declares a graph node that holds an enrichment provider query, its query parameters, an API key
 * and a per-search row limit, and implements both DeclaredStartingNode and
 * DeclaredExternalCallsNode. Error and warning flags, the hash id, provided fields and field
 * metadata pass to the DeclaredNode base, while the remaining values become overrides or public
 * properties. Both dependencies and input columns come from the same queryParameters list, and
 * parameters lacking the needed part are skipped.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.graph.declared.DeclaredEnrichmentQueryParameter
import ai.garrovio.graph.declared.DeclaredExternalAPIInfo
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.APISearchNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredAPISearchNode constructor(
    override val declaration: APISearchNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val statusField: CompiledField?,
    override val saveRawResponse: Boolean,
    override val mergeExistingColumns: Boolean,
    override val unnestFields: List<CompiledUnnestField>,
    override val cleanupNodeDictionary: Boolean,
    val enrichmentProviderQuery: EnrichmentProviderQuery,
    val externalAPIInfo: DeclaredExternalAPIInfo,
    val queryParameters: List<DeclaredEnrichmentQueryParameter>,
    val maxRowsPerSearch: Int,
    val apiKey: EnrichmentApiKeyDescriptor,
) : DeclaredStartingNode,
    DeclaredNode(
        declaration,
        hasErrors,
        hasWarnings,
        hashId,
        providedFields, fieldsMetaInfo,
    ), DeclaredExternalCallsNode {

    // Source tables referenced by the query parameters, collected once at construction
    override val dependsOn: Iterable<CompiledNodeReferenceBase> = queryParameters
            .mapNotNull { param ->
                param.sourceTable
            }

    /**
     * Computed on each call, in parameter order, skipping any parameter whose column or its name
     * is null, so three parameters with two named columns yield a two-element list.
     */
    override fun inputColumns(): List<String> {
        return queryParameters.mapNotNull { param ->
            param.column?.nameByExpression
        }
    }

    override val outputField: CompiledField
        get() = TODO("Not yet implemented")
}
