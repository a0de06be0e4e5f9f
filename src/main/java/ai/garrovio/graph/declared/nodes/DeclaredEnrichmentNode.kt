/*
 * Holds the compiled settings of an enrichment step: the provider query, external API info, API
 * key, filter column and query parameters. It also keeps the output field, the optional status
 * field and the flags of DeclaredExternalCallsNode, all explicitly supplied. Its input columns are
 * derived from the query parameters rather than from field metadata.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.graph.declared.DeclaredEnrichmentQueryParameter
import ai.garrovio.graph.declared.DeclaredExternalAPIInfo
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashId

/**
 * queryParameters has a default but is followed by apiKey, which has none, so a caller relying on
 * that default must pass apiKey by name.
 */
public class DeclaredEnrichmentNode(
    override val declaration: EnrichmentNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: HashId,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    override val statusField: CompiledField?,
    override val outputField: CompiledField,
    override val saveRawResponse: Boolean,
    override val mergeExistingColumns: Boolean,
    override val unnestFields: List<CompiledUnnestField>,
    override val cleanupNodeDictionary: Boolean,
    public val enrichmentProviderQuery: EnrichmentProviderQuery,
    public val externalAPIInfo: DeclaredExternalAPIInfo,
    public val filterBy: DeclaredColumnReferenceExpression,
    public val queryParameters: List<DeclaredEnrichmentQueryParameter> = emptyList(),
    public val apiKey: EnrichmentApiKeyDescriptor,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo),
    DeclaredExternalCallsNode, DeclaredFollowUpNode {

    /**
     * Returns each query parameter's column name in order and drops any result that is null. For
     * example, parameters referring to columns a, nothing and b give [a, b]; no parameters give an
     * empty list.
     */
    override fun inputColumns(): List<String> =
        queryParameters.mapNotNull { it.column?.nameByExpression }
}
