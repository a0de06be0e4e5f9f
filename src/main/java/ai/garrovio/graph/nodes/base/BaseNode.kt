/*
 * Gives every compilable, hookable, reroutable node default lifecycle behaviour and edge editing.
 * The three hooks return the node itself, so an implementer overrides only the ones it needs.
 * connect and disconnect write through the GraphTransaction and return the node it yields.
 * skipPathPropertyProcessing lets change handling ignore cosmetic edits.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer

/**
 * A compilable node with lifecycle hooks and edges. The hooks leave the node unchanged by default.
 */
interface BaseNode : CompilableNode, HookableNode, RerouteNode {

    /**
     * Returning this means creation changes nothing unless a node overrides it.
     */
    override fun initiate(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        initialCreatedOptions: InitialCreatedOptions,
        elementFactory: ElementFactory,
    ): Node = this

    override fun afterConnect(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        connectBundle: ConnectBundle,
    ): Node = this

    override fun afterChange(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        afterChangeBundle: AfterChangeBundle
    ): Node = this

    /**
     * Draws an edge from the connecting node: the reference is written at the bundle's path, or,
     * without a path, into the input node of a [FollowUpNode]. Other nodes stay unchanged.
     */
    fun connect(transaction: GraphTransaction, connectBundle: ConnectBundle): Node {
        val reference = NodeReference(connectBundle.connectingNodeId)
        // A path in the bundle wins even for a FollowUpNode; the node the transaction returns for
        // that property write is the result.
        connectBundle.path?.let { return transaction.setNodeProperty<Node>(it, reference) }
        return if (this is FollowUpNode) {
            // The property is addressed by the name "inputNode", so it has to match the field name
            // the node's introspection registers.
            transaction.modifyNode(this) { setValue("inputNode", reference) }
        } else this
    }

    /**
     * Removes the incoming edge: a [FollowUpNode] gets the default (empty) input node reference.
     */
    fun disconnect(transaction: GraphTransaction): Node = if (this is FollowUpNode) {
        // The edge is cleared by resetting the reference to its introspection default, not by
        // removing the property.
        transaction.modifyNode(this) { setValue("inputNode", NodeReferenceIntrospection.defaultValue) }
    } else this

    /** The path of one of this node's own properties. */
    fun propertyPath(identity: PropertyPointer): PathIdentity = id.path.appendProperty(identity)

    /**
     * True when a change at [path] needs no processing by afterChange: it only renames, moves or
     * regroups the node (name, x, y, groupNodeId). The empty path (whole node) is never skipped.
     */
    fun skipPathPropertyProcessing(path: PathIdentity): Boolean {
        // Element 1 of the path is taken as this node's own property. A path naming only the node,
        // or one whose second element is not a property, gives null and so false, which means
        // processing runs.
        val property = path.path.getOrNull(1) as? PropertyPointer ?: return false
        // The name, x, y and groupNodeId entries compared here are the ones each node
        // introspection registers through its addNameField, addXField, addYField and
        // addGroupNodeIdField helpers.
        val descriptor = introspectionDescriptor
        return property == descriptor.name.identity || property == descriptor.x.identity ||
            property == descriptor.y.identity || property == descriptor.groupNodeId.identity
    }
}
