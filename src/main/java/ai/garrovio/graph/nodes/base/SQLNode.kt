package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.types.NodeSQLReplacements
import ai.garrovio.graph.types.SQLType
import ai.garrovio.types.identifiers.NodeId

interface SQLNode : BaseNode, MetaUpdateWithData {
    /**
     * returns the node this SQLNode declares as its inputs
     */
    val inputNodes: List<NodeAlias>

    /**
     * returns a helper class that describes the SQL as well as the node replacements used in it
     */
    val complexSQL: SQLType

    val resultFields: List<FieldDeclaration>

    /**
     * by default returns the nodeIds of the inputNodes
     */
    override fun dependsOn(): Set<NodeId> {
        // Several aliases may point at the same node, so duplicate ids collapse into one entry
        // here.
        return inputNodes.map { it.nodeId }.toHashSet()
    }

    /**
     * default implementation for rerouting the references of this node (inputNodes, replacements and group node)
     */
    override fun rerouteReferences(transaction: GraphTransaction, nodeIdMap: Map<NodeId, NodeId>): SQLNode {
        // change inputnodes if needed
        val inputsRerouted = nodeIdMap.keys.intersect(inputNodes.map { it.nodeId }.toSet()).isNotEmpty()

        // change node nodeIds in sql if needed (aka raw segments)
        val replacementsRerouted = complexSQL.replacements.any { nodeIdMap.keys.contains(it.nodeId) }

        // change the optionally used group node if wanted
        val groupRerouted = nodeIdMap.keys.contains(groupNodeId)

        // and persist the updates in an update
        return if (inputsRerouted || replacementsRerouted || groupRerouted) {
            // Runs only when some mapped id is actually referenced, so an untouched node is
            // returned as is without a modification.
            transaction.modifyNode(this) {
                setValue("inputNodes", inputNodes.map { nodeAlias ->
                    nodeIdMap[nodeAlias.nodeId]?.let { nodeId ->
                        NodeAlias(nodeId, nodeAlias.alias)
                    } ?: nodeAlias
                })
                // The group node is written only when it has a mapping; otherwise the existing
                // value is kept.
                nodeIdMap[groupNodeId]?.let { setValue("groupNodeId", it) }
                // Every replacement is rewritten, but segments whose node has no mapping keep
                // their old id.
                setValue("complexSQL", complexSQL.copy(replacements = complexSQL.replacements.map { segment ->
                    segment.copy(nodeId = nodeIdMap[segment.nodeId] ?: segment.nodeId)
                }))
            }
        } else {
            this
        }
    }

    /**
     * default implementation for cleaning up possible references in inputNodes and replacements, if the given nodes are deleted
     */
    override fun cleanDeletedReferences(transaction: GraphTransaction, deletedNodes: Set<NodeId>): Node {
        // change inputnodes if needed
        val inputsDeleted = deletedNodes.intersect(inputNodes.map { it.nodeId }.toSet()).isNotEmpty()

        // change node nodeIds in sql if needed (aka raw segments)
        val replacementsDeleted = complexSQL.replacements.any { deletedNodes.contains(it.nodeId) }

        // Only inputNodes and replacements are pruned; groupNodeId is not touched here.
        return if (inputsDeleted || replacementsDeleted) {
            transaction.modifyNode(this) {
                setValue("inputNodes", inputNodes.filterNot { deletedNodes.contains(it.nodeId) })
                setValue(
                    "complexSQL",
                    complexSQL.copy(replacements = complexSQL.replacements.filterNot { it.nodeId in deletedNodes })
                )
            }
        } else {
            this
        }
    }

    /**
     * used to implement edge drawing on an unknown SQLNode; if a node should react differently, this function can be overridden
     */
    override fun connect(transaction: GraphTransaction, connectBundle: ConnectBundle): SQLNode {
        val updated = transaction.modifyNode(this) {

            val inputNodeNames = inputNodes.map { it.alias }.toHashSet()
            var nodeName = connectBundle.connectingNodeName
            // Alias collisions get a prefix and a counter starting at 2. For example, if "orders"
            // is taken, the alias becomes "other_orders2", or "other_orders3" if that is taken
            // too.
            if (nodeName in inputNodeNames) {
                nodeName = "other_$nodeName"
                var offset = 2
                while (nodeName + offset in inputNodeNames) {
                    offset++
                }
                nodeName += offset
            }

            val connectNode = NodeAlias(connectBundle.connectingNodeId, nodeName)
            setValue("inputNodes", inputNodes + connectNode)
        }
        return updated
    }

    /**
     * used to implement stream removal on an unknown SQLNode; if a node should react differently, this function can be overridden
     */
    override fun disconnect(transaction: GraphTransaction): SQLNode {
        return transaction.modifyNode(this) {
            // Drops every input at once but leaves complexSQL replacements as they are.
            setValue("inputNodes", listOf<NodeAlias>())
        }
    }

    /**
     * update the resultFields from the processed SQL with query metadata
     */
    fun processSQL(schema: Array<FieldDeclaration>): (GraphTransaction.() -> Unit)? {
        // Fields are compared by position, so the same fields in a different order still count as
        // a change.
        if (schema.size == resultFields.size &&
            schema.zip(resultFields).all { (field1, field2) -> field1.name == field2.name && field1.type == field2.type }
        ) {
            // this node has the same fields and types - nothing to update
            return null
        }

        // Null means nothing changed. Otherwise the returned block runs later against whichever
        // transaction the caller applies it to.
        return {
            modifyNode(this@SQLNode) {
                setValue("resultFields", schema.asList())
            }
        }
    }
}
