/*
 * Describes the editable fields of a MaterializedNode as an introspection singleton: each field
 * binds a MaterializedNode property reference to a type introspection and a bag of display labels,
 * placeholders and empty-list texts. The fields cover the node's canvas position and group, its
 * input node, a destination connection with database and schema, and a destination and a source
 * table, each with a name, a materialization kind and an overwrite flag. The properties list
 * gathers them for the base class, and the factory overrides create a node from an id, or a
 * builder or GPT describer for an existing node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection
import ai.garrovio.core.graph.introspection.type.connection.TableTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.MaterializedNode
import ai.garrovio.graph.nodes.builders.MaterializedNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.MaterializedNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * As a Kotlin object, its vals initialize once, top to bottom, on first access, so every field
 * below exists before properties reads it.
 */
object MaterializedNodeIntrospection : NodeIntrospectionBase<MaterializedNode>() {
    override val name = addNameField(MaterializedNode::name)
    override val x = addXField(MaterializedNode::x)
    override val y = addYField(MaterializedNode::y)
    override val groupNodeId = addGroupNodeIdField(MaterializedNode::groupNodeId)
    /**
     * Unlike the four fields above, inputNode is not an override, so it is declared here rather
     * than overriding a member of the base class.
     */
    val inputNode = addInputNodeField(MaterializedNode::inputNode)
    val connection = addField(
        property = MaterializedNode::connection,
        fieldKind = ConnectionIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Destination connection",
                Property.placeholder to "Select connection",
                Property.emptySelectorText to "No connections found",
            )
        )
    )
    val catalogName = addField(
        property = MaterializedNode::catalogName,
        fieldKind = StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Database",
                Property.placeholder to "Select database",
                Property.emptySelectorText to "No databases found",
            )
        )
    )
    val schemaName = addField(
        property = MaterializedNode::schemaName,
        fieldKind = StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Schema",
                Property.placeholder to "Select schema",
                Property.emptySelectorText to "No schemas found",
            )
        )
    )
    val destinationTableName = addField(
        property = MaterializedNode::destinationTableName,
        fieldKind = StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Destination name",
                Property.humanDescription to "Output name and type",
                Property.placeholder to "New name",
            )
        )
    )
    /**
     * The bare false fills addField's third parameter by position, between the named fieldKind and
     * propertiesBag arguments.
     */
    val overwriteDestination = addField(
        property = MaterializedNode::overwriteDestination,
        fieldKind = BooleanTypeIntrospection,
        false,
        propertiesBag = PropertiesBagMap(
            Property.humanName to "Rewrite",
        )
    )
    /**
     * Its label "Type" matches sourceMaterializationKind's, just as the two "Rewrite" labels
     * match, so the labels alone do not tell destination and source fields apart.
     */
    val destinationMaterializationKind = addField(
        property = MaterializedNode::destinationMaterializationKind,
        fieldKind = TableTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Property.humanName to "Type",
        )
    )

    val sourceTableName = addField(
        property = MaterializedNode::sourceTableName,
        fieldKind = StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Source name",
                Property.humanDescription to "Input name and type",
                Property.placeholder to "New name",
            )
        )
    )
    val overwriteSource = addField(
        property = MaterializedNode::overwriteSource,
        fieldKind = BooleanTypeIntrospection,
        false,
        propertiesBag = PropertiesBagMap(
            Property.humanName to "Rewrite",
        )
    )
    val sourceMaterializationKind = addField(
        property = MaterializedNode::sourceMaterializationKind,
        fieldKind = TableTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Property.humanName to "Type",
        )
    )

    /**
     * This list must stay after every field, since Kotlin initializes an object's vals in textual
     * order and a field declared below it would still be null here. Its order differs from the
     * declaration order, putting each materialization kind before its overwrite flag.
     */
    override val properties = listOf(
        name,
        x,
        y,
        groupNodeId,
        inputNode,
        connection,
        catalogName,
        schemaName,
        destinationTableName,
        destinationMaterializationKind,
        overwriteDestination,
        sourceTableName,
        sourceMaterializationKind,
        overwriteSource,
    )

    /**
     * by lazy builds the node-level label bag on first read and returns that same instance
     * afterwards.
     */
    override val uiProperties: PropertiesBag by lazy {
        PropertiesBagMap(
            mapOf(
                Property.humanName to "Materialization",
            )
        )
    }

    /**
     * Only the id is passed, so every other MaterializedNode constructor parameter takes its
     * default value.
     */
    override fun createNode(nodeId: NodeId) = MaterializedNode(id = nodeId)

    /**
     * Both factories hand the given node to the builder or describer rather than creating a node
     * through createNode.
     */
    override fun createBuilder(value: MaterializedNode) = MaterializedNodeBuilder(value)
    override fun createGPTDescriber(value: MaterializedNode) = MaterializedNodeGPTDescriber(value)
}
