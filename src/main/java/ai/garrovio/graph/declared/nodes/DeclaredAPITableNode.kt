/*
 * Declares a graph node tied to external API info that picks one array by JSON path and field type
 * and exposes a single output field. Flags, hash id and field data go to the DeclaredNode base.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredJsonPathExpression
import ai.garrovio.graph.declared.DeclaredExternalAPIInfo
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.graph.nodes.APITableNode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.CompiledField

class DeclaredAPITableNode constructor(
    override val declaration: APITableNode,
    hasErrors: Boolean,
    hasWarnings: Boolean,
    hashId: String,
    providedFields: List<CompiledField>,
    fieldsMetaInfo: List<FieldInfo>,
    override val outputField: CompiledField,
    override val cleanupNodeDictionary: Boolean,
    val externalAPIInfo: DeclaredExternalAPIInfo,
    val selectedArrayPath: DeclaredJsonPathExpression,
    val selectedArrayType: FieldType
) : DeclaredNode(
    declaration,
    hasErrors,
    hasWarnings,
    hashId,
    providedFields,
    fieldsMetaInfo,
), DeclaredExternalCallsNode {


    /**
     * Always empty: unlike the search node, this node reads no columns from upstream tables.
     */
    override fun inputColumns(): List<String> {
        return emptyList()
    }

    /**
     * A getter evaluated on each access that always returns an empty list, so this node references
     * no other node.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = listOf()
}
