/*
 * Describes NativeSQLNode to the graph introspection framework: each field binds a NativeSQLNode
 * property reference to a field kind and a bag of UI properties. The shared fields come from
 * NodeIntrospectionBase helpers, and the three SQL-specific ones come from addField. properties
 * gathers all seven in a fixed order, uiProperties labels the node as a whole, and three factories
 * build a node from an id, a builder or a GPT describer for an existing node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.core.graph.node.NodeAliasIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.NativeSQLNode
import ai.garrovio.graph.nodes.builders.NativeSQLNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.NativeSQLNodeGPTDescriber
import ai.garrovio.graph.types.SQLTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Silences the IDE property-naming inspection for the members of this object.
 */
@Suppress("PropertyName")
object NativeSQLNodeIntrospection : NodeIntrospectionBase<NativeSQLNode>() {

    /**
     * The base-class helpers register the fields that every node introspection overrides, each
     * bound to the matching NativeSQLNode property.
     */
    override val name = addNameField(NativeSQLNode::name)

    override val x = addXField(NativeSQLNode::x)
    override val y = addYField(NativeSQLNode::y)

    override val groupNodeId = addGroupNodeIdField(NativeSQLNode::groupNodeId)

    /**
     * Each list element is introspected as a node alias, and the bag supplies the labels and
     * placeholder the editor shows for the list.
     */
    val inputNodes = addField(NativeSQLNode::inputNodes,
        fieldKind = ListTypeIntrospection(NodeAliasIntrospection),
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Node",
                Property.addControl to "Add node",
                Property.placeholder to "Select node",
                Property.maxValue to 13,
            )
        )
    )

    /**
     * The query text is introspected by SQLTypeIntrospection and is labelled "SQL" in the editor.
     */
    val complexSQL = addField(NativeSQLNode::complexSQL,
        fieldKind = SQLTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "SQL",
                Property.placeholder to "Write your query",
            )
        )
    )

    /**
     * Only this field passes the extra positional false between fieldKind and propertiesBag.
     */
    val resultFields = addField(NativeSQLNode::resultFields,
        fieldKind = ListTypeIntrospection(FieldDeclarationIntrospection),
        false,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Property.humanName to "Columns & Filter rows",
                Property.humanDescription to "Columns",
                Property.placeholder to "Find column",
                Property.extendSelectorAllSelectText to "All columns",
                Property.minItemsForSearch to 10,
            )
        )
    )

    /**
     * Exposes the seven fields in this fixed order; a field declared above but left out of this
     * list is not part of properties.
     */
    override val properties = listOf(
        name,
        x,
        y,
        groupNodeId,
        inputNodes,
        complexSQL,
        resultFields,
    )

    /**
     * The bag is built on first access and the same instance is reused on every later access.
     */
    override val uiProperties: PropertiesBag by lazy {
         PropertiesBagMap(
            mapOf(Property.humanName to "SQL node")
        )
    }

    /**
     * Wraps an existing node for building; createNode below instead starts a new node from its id
     * alone.
     */
    override fun createBuilder(value: NativeSQLNode) = NativeSQLNodeBuilder(value)
    override fun createNode(nodeId: NodeId) = NativeSQLNode(nodeId)
    /**
     * Wraps an existing node in its GPT-facing describer.
     */
    override fun createGPTDescriber(value: NativeSQLNode) = NativeSQLNodeGPTDescriber(value)
}
