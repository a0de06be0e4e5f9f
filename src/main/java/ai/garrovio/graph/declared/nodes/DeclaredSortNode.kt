/*
 * Holds the compiled form of a sort declaration as a follow-up node over one upstream table, with
 * the compiled sort keys stored beside the shared DeclaredNode data.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.CompiledSortBy
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.SortNode
import ai.garrovio.types.graph.field.CompiledField

class DeclaredSortNode(
    override val declaration: SortNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val dependsOnTable: CompiledNodeReference,
    val sortBy: Array<CompiledSortBy>,
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo), DeclaredFollowUpNode
