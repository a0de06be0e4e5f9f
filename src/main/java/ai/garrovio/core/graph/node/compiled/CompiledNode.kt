/*
 * Defines the read side of a compiled node, which graph code uses to list its output fields, find
 * the nodes it reads and check whether it compiled with problems. Every member is abstract except
 * id, which is taken from the declaration, and takenNameSet, which is derived from providedFields
 * on each call.
 */
package ai.garrovio.core.graph.node.compiled

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.HashId
import ai.garrovio.types.identifiers.NodeId

/** The compiled form of a [Node]: its output fields, hash, dependencies and error state. */
interface CompiledNode {
    val declaration: Node
    val id: NodeId get() = declaration.id
    val hasErrors: Boolean
    val hasWarnings: Boolean
    val hashId: HashId
    /** The fields the node outputs. */
    val providedFields: List<CompiledField>
    /** The fields shown in the preview, with their modification status. */
    val previewFields: List<FieldInfo>
    /**
     * Entries may be aliased or plain references, since both implement CompiledNodeReferenceBase.
     */
    val dependsOn: Iterable<CompiledNodeReferenceBase>
    val nodeReference: DeclaredNodeReference

    /** Names of the provided fields, e.g. to pick a new field name that is not taken. */
    fun takenNameSet(): Set<String> = providedFields.mapTo(HashSet()) { it.name }
}
