/*
 * Declared form of an external API node that depends on one table, writes into outputField and
 * keeps the external API info. Raw-response saving, status field, merging and unnesting take the
 * interface defaults.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.DeclaredExternalAPIInfo
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.ExternalAPINode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashId

public class DeclaredExternalAPINode(
        override val declaration: ExternalAPINode,
        hasErrors: Boolean,
        hasWarnings: Boolean,
        hashId: HashId,
        providedFields: List<CompiledField>,
        override val dependsOnTable: CompiledNodeReference,
        override val outputField: CompiledField,
        override val cleanupNodeDictionary: Boolean,
        public val fieldsMetaInfo: List<FieldInfo>,
        public val externalAPIInfo: DeclaredExternalAPIInfo
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredExternalCallsNode, DeclaredFollowUpNode {
    /**
     * Names of every field whose modification status is not Added, in metadata order. For example,
     * a (not Added) and b (Added) give [a].
     */
    override fun inputColumns(): List<String> =
            fieldsMetaInfo.filter { it.modificationStatus != FieldModificationStatus.Added }.map { it.name }
}
