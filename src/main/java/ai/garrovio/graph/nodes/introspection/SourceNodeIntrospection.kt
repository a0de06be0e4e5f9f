/*
 * Describes a SourceNode's editable fields to the graph introspection framework, and builds the
 * node, its builder and its GPT describer. Each field is a lazy delegate that runs addField, or a
 * base-class helper, once on first read. That call pairs a node property with a type introspection
 * and UI labels. The properties list forces all of them in a fixed order. Only dataImage depends
 * on the constructor argument.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.dataimage.DataImage
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.field.SelectedFieldIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.nodes.builders.SourceNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.SourceNodeGPTDescriber
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.types.identifiers.NodeId

class SourceNodeIntrospection(
    dataImageIntrospection: TypeIntrospectionBase<out DataImage>,
) : NodeIntrospectionBase<SourceNode>() {
    /**
     * Inherited fields go through the base-class helpers with the matching SourceNode accessor and
     * are created only when first read.
     */
    override val name by lazy { addNameField(SourceNode::name) }
    override val x by lazy { addXField(SourceNode::x) }
    override val y by lazy { addYField(SourceNode::y) }
    override val groupNodeId by lazy { addGroupNodeIdField(SourceNode::groupNodeId) }
    /**
     * The type introspection comes from the constructor, so what this picker accepts differs per
     * instance.
     */
    val dataImage by lazy {
        addField(
            SourceNode::dataImage,
            dataImageIntrospection,
            properties = PropertiesBagMap(
                mapOf(
                    Property.humanName to "Source",
                    Property.placeholder to "Select source",
                )
            )
        )
    }
    /**
     * SelectedFieldIntrospection describes each list element. providesContext is off here and for
     * filter, while dataImage and addToCatalog keep the default.
     */
    val selectedFields by lazy {
        addField(
            SourceNode::selectedFields,
            ListTypeIntrospection(SelectedFieldIntrospection),
            providesContext = false,
            properties = PropertiesBagMap(
                mapOf(
                    Property.humanName to "Columns & Filter rows",
                    Property.humanDescription to "Columns",
                    Property.placeholder to "Find column",
                    Property.extendSelectorAllSelectText to "All columns",
                    Property.minItemsForSearch to 10
                )
            )
        )
    }
    val filter by lazy {
        addField(
            SourceNode::filter,
            FilterIntrospection,
            providesContext = false,
            properties = PropertiesBagMap(
                mapOf(
                    Property.humanName to "Condition",
                    Property.humanDescription to "Filter rows",
                )
            )
        )
    }
    /**
     * Shares FilterIntrospection with filter but passes its two flags positionally, so reordering
     * addField's parameters would silently change this field.
     */
    val appliedFilter by lazy {
        addField(
            SourceNode::appliedFilter,
            FilterIntrospection,
            false,
            false,
            PropertiesBagMap(Property.humanName to "Update preview")
        )
    }
    val addToCatalog by lazy {
        addField(
            SourceNode::addToCatalog,
            BooleanTypeIntrospection,
            properties = PropertiesBagMap(
                Property.humanName to "Add file to catalog"
            )
        )
    }


    // Implementations
    override val properties by lazy {
        // Reading this list evaluates every lazy field above, in this order. A field missing from
        // it is not created through this path.
        listOf(
            name,
            x,
            y,
            groupNodeId,
            dataImage,
            selectedFields,
            filter,
            appliedFilter,
            addToCatalog
        )
    }

    /**
     * Node-level labels, separate from the per-field properties.
     */
    override val uiProperties: PropertiesBag by lazy {
        PropertiesBagMap(
            mapOf(
                Property.groupName to "Source",
                Property.humanName to "Data source",
                Property.nodeTooltip to "Imports data from the selected source"
            )
        )
    }

    /**
     * Plain constructor wrappers; the builder and the describer receive the given node.
     */
    override fun createNode(nodeId: NodeId): SourceNode = SourceNode(nodeId)
    override fun createBuilder(value: SourceNode): SourceNodeBuilder = SourceNodeBuilder(value)
    override fun createGPTDescriber(value: SourceNode): SourceNodeGPTDescriber =
        SourceNodeGPTDescriber(value)
}
