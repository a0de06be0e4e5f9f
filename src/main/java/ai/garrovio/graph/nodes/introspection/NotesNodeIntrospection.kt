/*
 * Describes NotesNode, a canvas annotation that registers no input node. It exposes a size, free
 * text and a color on top of the four shared fields. The object is a stateless singleton: fields
 * are created in declaration order on first access, then collected into `properties`. The create
 * methods build a fresh node from an id or wrap an existing one.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.enums.introspection.NoteColorIntrospection
import ai.garrovio.graph.nodes.NotesNode
import ai.garrovio.graph.nodes.builders.NotesNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.NotesNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers NotesNode fields with display names; every field added here is listed in properties.
 */
object NotesNodeIntrospection : NodeIntrospectionBase<NotesNode>() {
    override val name = addNameField(NotesNode::name)
    override val x = addXField(NotesNode::x)
    override val y = addYField(NotesNode::y)
    override val groupNodeId = addGroupNodeIdField(NotesNode::groupNodeId)

    /**
     * Width is registered with minValue 120 and height with minValue 40. For example, a note of
     * 120 by 40 sits exactly at both stored minimums. No check in this object enforces them.
     */
    val width =
        addField(NotesNode::width, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Width", Property.minValue to 120))
    val height =
        addField(NotesNode::height, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Height", Property.minValue to 40))
    val text = addField(NotesNode::text, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Text"))
    /**
     * Color choices are defined by NoteColorIntrospection rather than by a free string.
     */
    val color =
        addField(NotesNode::color, NoteColorIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Color"))

    /**
     * Eight entries, declared last so that every referenced field has already been initialized.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, width, height, text, color
    )

    override fun createNode(nodeId: NodeId) = NotesNode(nodeId)
    override fun createBuilder(value: NotesNode) = NotesNodeBuilder(value)
    override fun createGPTDescriber(value: NotesNode) = NotesNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Note")) }
}
