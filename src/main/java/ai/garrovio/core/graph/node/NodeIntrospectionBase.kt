/*
 * Base for a node type's descriptor. It lists the type's properties, with name, x, y and
 * groupNodeId as abstract members that every type must provide. It also creates nodes, their
 * builders and their GPT describers, and it carries the type's UI properties and onboarding help.
 * defaultValue and defaultName derive from createNode and uiProperties, and the protected helpers
 * register the common fields with fixed labels.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.builder.BuilderFactory
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.onboarding.NodeOnboarding
import kotlin.reflect.KProperty1

/**
 * Introspection of a node type: its properties (name, x, y, groupNodeId first), how to create a
 * node, its builder and GPT describer. [typeId] is the node class name, e.g. "StandardizeNode".
 */
abstract class NodeIntrospectionBase<T : Node> : IntrospectionProvidesProperties<T>, BuilderFactory<NodeBuilder<T>, T> {
    abstract val name: PropertyIntrospection<T, String>
    abstract val x: PropertyIntrospection<T, Int>
    abstract val y: PropertyIntrospection<T, Int>
    abstract val groupNodeId: PropertyIntrospection<T, NodeId>

    /** A node with the empty id and every property at its default. */
    override val defaultValue: T get() = createNode(NodeIdIntrospection.defaultValue)

    /**
     * Lazy because properties is set in subclass initializers, which run after this base class is
     * built; if two properties share a name, the last one is kept.
     */
    override val propertiesMap: Map<String, PropertyIntrospection<T, *>> by lazy { properties.associateBy { it.propertyName } }

    /** UI properties of the node type (group, human name, tooltip...). */
    open val uiProperties: PropertiesBag = PropertiesBagMap()

    /** Human name of the node type: its humanName UI property, else the type id. */
    val defaultName: String get() = uiProperties[Property.humanName] as? String ?: typeId

    /** First-use help; set for every registered node type by IntrospectionRoot.initNodeOnboarding. */
    var nodeOnboarding: NodeOnboarding = NodeOnboarding.DEFAULT

    abstract fun createNode(nodeId: NodeId): T
    abstract override fun createBuilder(value: T): NodeBuilder<T>
    abstract fun createGPTDescriber(value: T): NodeGPTDescriber

    /**
     * These helpers register the standard node fields the same way for all node types, with fixed
     * UI labels; their results fit the abstract name, x, y and groupNodeId members.
     */
    protected fun addNameField(property: KProperty1<T, String>) =
        addField(property, StringTypeIntrospection, false, propertiesBag = PropertiesBagMap(Property.humanName to "Name"))

    protected fun addXField(property: KProperty1<T, Int>) =
        addField(property, IntTypeIntrospection, false, propertiesBag = PropertiesBagMap(Property.humanName to "X"))

    protected fun addYField(property: KProperty1<T, Int>) =
        addField(property, IntTypeIntrospection, false, propertiesBag = PropertiesBagMap(Property.humanName to "Y"))

    protected fun addGroupNodeIdField(property: KProperty1<T, NodeId>) =
        addField(property, NodeIdIntrospection, false, propertiesBag = PropertiesBagMap(Property.humanName to "Group"))

    protected fun addInputNodeField(property: KProperty1<T, NodeReference>) =
        addField(property, NodeReferenceIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Input node"))

    /**
     * Wraps NodeReferenceIntrospection in a list introspection for nodes that read several inputs.
     */
    protected fun addInputNodesField(property: KProperty1<T, List<NodeReference>>) =
        addField(property, ListTypeIntrospection(NodeReferenceIntrospection), propertiesBag = PropertiesBagMap(Property.humanName to "Input nodes"))
}
