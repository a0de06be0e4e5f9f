/*
 * Collects the editable settings of a materialized node and turns them into a new
 * MaterializedNode. The builder wraps an existing node (baseElement) and exposes its fields as
 * delegated properties. newInstance builds the new node from the current values of those
 * properties. It takes the id from the NodeIdSupplier, raises the version by one, and resolves the
 * group and input references through that same supplier. Table, catalog, schema and field settings
 * are copied over unchanged.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.MaterializedNode
import ai.garrovio.graph.nodes.introspection.MaterializedNodeIntrospection
import ai.garrovio.types.connectors.Connection

/**
 * Builder for [MaterializedNode] instances.
 */
@ElementBuilderMarker
class MaterializedNodeBuilder(node: MaterializedNode) :
    FollowUpNodeBuilder<MaterializedNode>(baseElement = node, propertiesDescriptor = MaterializedNodeIntrospection) {
    /**
     * newInstance passes the connection to the new node as it is, and nothing here checks it
     * against catalogName or schemaName.
     */
    var connection: Connection by TPropertyDelegate()
    var catalogName: String by TPropertyDelegate()
    var schemaName: String by TPropertyDelegate()
    var destinationTableName: String by TPropertyDelegate()
    /**
     * Destination and source each have their own table kind and overwrite flag, and newInstance
     * copies each one separately.
     */
    var destinationMaterializationKind: TableType by TPropertyDelegate()
    var overwriteDestination: Boolean by TPropertyDelegate()
    var sourceTableName: String by TPropertyDelegate()
    var sourceMaterializationKind: TableType by TPropertyDelegate()
    var overwriteSource: Boolean by TPropertyDelegate()
    var targetFields: List<FieldDeclaration> by TPropertyDelegate()

    /**
     * The version is always one more than the wrapped node's, so 3 becomes 4. Only the id,
     * groupNodeId and inputNode go through the supplier, and the other values are copied from this
     * builder.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): MaterializedNode =
        MaterializedNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version =
                baseElement.version + 1,
            name = this.name,
            x = this.x,
            y = this.y,
            groupNodeId = nodeIdSupplier.getRefNodeId(this.groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(this.inputNode),
            // Propres au MaterializedNode :
            connection = this.connection,
            catalogName = this.catalogName,
            schemaName = this.schemaName,
            destinationTableName = this.destinationTableName,
            destinationMaterializationKind = this.destinationMaterializationKind,
            overwriteDestination = this.overwriteDestination,
            sourceTableName = this.sourceTableName,
            sourceMaterializationKind = this.sourceMaterializationKind,
            overwriteSource = this.overwriteSource,
            targetFields = this.targetFields,
        )
}
