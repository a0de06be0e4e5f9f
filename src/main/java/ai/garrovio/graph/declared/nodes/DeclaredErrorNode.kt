/*
 * Declared node whose defaults mark it as having errors and no warnings, with no provided fields
 * or metadata. Every default-built instance shares the HashId "<error>".
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.graph.declared.nodes.base.DeclaredNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.HashId

public class DeclaredErrorNode(
        declaration: Node,
        hasErrors: Boolean = true,
        hasWarnings: Boolean = false,
        hashId: HashId = HashId("<error>"),
        providedFields: List<CompiledField> = emptyList(),
        fieldsMetaInfo: List<FieldInfo> = emptyList(),
) : DeclaredNode(declaration, hasErrors, hasWarnings, hashId, providedFields, fieldsMetaInfo){
    /**
     * Always an empty list, so this node reports no dependencies on other nodes.
     */
    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = emptyList()
}
