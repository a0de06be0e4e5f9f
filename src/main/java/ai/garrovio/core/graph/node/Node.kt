/*
 * Defines the read-only shape every graph node shares: id, version, name, x and y, group
 * membership and an introspection descriptor. The derived members read from these: uiTitle from
 * the descriptor's defaultName, uiName from name or else that title, and hasContainerNode from
 * groupNodeId. dependsOn returns nothing unless a node type overrides it.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.NodeId

/** A node of a graph declaration: immutable; edited through its introspection's [NodeBuilder]. */
interface Node : SupportsIntrospection, TypeKindProvider {
    val id: NodeId
    /** Grows by one with each rebuild. */
    val version: Int
    val name: String
    val x: Int
    val y: Int
    /** The group node holding this node, or the empty id. */
    val groupNodeId: NodeId
    override val introspectionDescriptor: NodeIntrospectionBase<*>
    /**
     * Nodes report Node here, while value types such as NodeAlias and NodeReference report Type.
     */
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Node

    /** Whether the node sits in a group node. */
    val hasContainerNode: Boolean get() = groupNodeId != NodeId.empty

    /** Title of the node type in the UI. */
    val uiTitle: String get() = introspectionDescriptor.defaultName

    /** Name shown in the UI: the node's name, or the type's title when it has none. */
    val uiName: String get() = name.ifEmpty { uiTitle }

    /** Ids of the nodes this node reads from. */
    fun dependsOn(): Set<NodeId> = emptySet()

    /**
     * Example: a StandardizeNode named Clean logs as StandardizeNode 'Clean' followed by its id in
     * parentheses; an empty name shows as ''.
     */
    fun logName(): String = "$typeId '$name' ($id)"
}
