/*
 * Checks the node introspection registry held by IntrospectionRoot and the path lookups built on
 * it. Each registered node kind must create a node of its own class that points back to the same
 * registered introspection, and the onboarding hints given by node name must reach the right
 * kinds. A path through a node's nested properties must resolve through getObjectByPath and the
 * graph's own lookups. IntrospectionRoot is a shared object, so the onboarding test restores it in
 * a finally block so the other tests still see the defaults.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.graph.builders.addAddExpressionFieldNode
import ai.garrovio.graph.declarations.getObjectByPath
import ai.garrovio.graph.introspection.base.IntrospectionRoot
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.introspection.sourceNodeEmptyIntrospection
import ai.garrovio.graph.nodes.introspection.sourceNodeWithLocalCsvFileIntrospection
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.IndexPointer
import ai.garrovio.types.identifiers.pointers.ItemPointer
import ai.garrovio.types.identifiers.pointers.NodePointer
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer
import ai.garrovio.types.onboarding.NodeOnboarding
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class IntrospectionTest {
    @Test
    fun `every node kind is found by its type id and creates a node of that kind`() {
        val nodes = IntrospectionRoot.nodes
        // The registry holds exactly 36 node kinds, so adding or removing a kind means updating
        // this count.
        assertEquals(36, nodes.size)
        nodes.forEach { (typeId, introspection) ->
            val node = introspection.createNode(NodeId("n-$typeId"))
            // The map key must equal both the created node's class simple name and its typeId, so
            // a lookup by type id and by class name agree.
            assertEquals(typeId, node::class.simpleName)
            assertEquals(typeId, node.typeId)
            // The descriptor must be the very instance stored in the registry. The typeId is
            // passed as the message so a failure names the kind.
            assertSame(introspection, node.introspectionDescriptor, typeId)
            assertEquals(NodeId("n-$typeId"), node.id)
            // The properties list starts with the common node fields, each found by its name.
            assertEquals(listOf("name", "x", "y", "groupNodeId"), introspection.properties.take(4).map { it.propertyName }, typeId)
            // Each property must map to itself by name. If two properties shared a name, the map
            // would hold only one of them and this check would fail, so property names are unique
            // per kind.
            introspection.properties.forEach { assertSame(it, introspection.propertiesMap[it.propertyName]) }
        }
    }

    @Test
    fun `onboarding goes to the named node kinds, the source variants follow the empty source, the rest get the default`() {
        val guide = NodeOnboarding("SourceNode", "Pick a source")
        val filter = NodeOnboarding("FilterNode", "Keep rows")
        try {
            // The "unknown" entry matches no node kind and must be ignored without an error.
            IntrospectionRoot.initNodeOnboarding(listOf(guide, NodeOnboarding("unknown"), filter))
            assertEquals(guide, sourceNodeEmptyIntrospection.nodeOnboarding)
            // The CSV-file source variant is not named in the list, yet it receives the SourceNode
            // onboarding.
            assertEquals(guide, sourceNodeWithLocalCsvFileIntrospection.nodeOnboarding)
            assertEquals(filter, IntrospectionRoot.nodes.getValue("FilterNode").nodeOnboarding)
            // JoinNode is not in the list, so it falls back to NodeOnboarding.DEFAULT.
            assertEquals(NodeOnboarding.DEFAULT, IntrospectionRoot.nodes.getValue("JoinNode").nodeOnboarding)
        } finally {
            // The CSV variant is reset by hand after the empty init, so its value does not depend
            // on what that init resets.
            IntrospectionRoot.initNodeOnboarding(emptyList())
            sourceNodeWithLocalCsvFileIntrospection.nodeOnboarding = NodeOnboarding.DEFAULT
        }
    }

    @Test
    fun `a path reaches a nested property of a node with its introspection`() {
        // lateinit lets the node created inside the builder lambda be used after the graph is
        // built.
        lateinit var node: AddExpressionFieldNode
        val graph = SampleFlows.build { source ->
            node = addAddExpressionFieldNode {
                inputNode = NodeReference(source.id)
                fields = listOf(
                    NewFieldRecord(NewColumn("total"), ValueExpression("price * a")),
                    NewFieldRecord(NewColumn("label"), ValueExpression("name")),
                )
            }
        }
        // Every path starts with the node's pointer, followed by the given property and index
        // steps.
        fun path(vararg items: ItemPointer) = PathIdentity(arrayOf(NodePointer(node.id), *items))
        val fields = PropertyPointer("fields")

        // The path fields[1].newColumn.newFieldName reaches the second record's column name,
        // "label", which has the string introspection.
        val name = assertNotNull(getObjectByPath(path(fields, IndexPointer(1), PropertyPointer("newColumn"), PropertyPointer("newFieldName")), node))
        assertEquals("label", name.value)
        assertSame(StringTypeIntrospection, name.introspection)
        val expression = assertNotNull(getObjectByPath(path(fields, IndexPointer(0), PropertyPointer("expression")), node))
        assertEquals(ValueExpression("price * a"), expression.value)
        assertSame(ValueExpressionIntrospection, expression.introspection)
        // A path that stops at a list property returns the whole list with a list introspection,
        // not its elements.
        val list = assertNotNull(getObjectByPath(path(fields), node))
        assertEquals(node.fields, list.value)
        assertTrue(list.introspection is ListTypeIntrospection<*>)

        // fields holds two records (indices 0 and 1), so index 2 gives null rather than an
        // exception.
        assertNull(getObjectByPath(path(fields, IndexPointer(2)), node), "index out of range")
        assertNull(getObjectByPath(path(PropertyPointer("nope")), node), "unknown property")
        // A path with not even a node pointer resolves to nothing.
        assertNull(getObjectByPath(PathIdentity(emptyArray()), node), "empty path")

        // The graph reads the same paths: lists come back as arrays, defaults and empty lists count as empty.
        assertContentEquals(node.fields.toTypedArray(), graph.getObjectByPathJs<Array<Any>>(path(fields))!!.value)
        // fields holds two records, so it is neither default nor empty.
        assertFalse(graph.propertyIsDefaultOrEmpty(path(fields)))
        assertTrue(graph.propertyIsDefaultOrEmpty(path(PropertyPointer("x"))))
        // A path to a node id absent from the graph counts as default or empty; it does not fail.
        assertTrue(graph.propertyIsDefaultOrEmpty(PathIdentity(arrayOf(NodePointer(NodeId("missing")), fields))))
    }
}
