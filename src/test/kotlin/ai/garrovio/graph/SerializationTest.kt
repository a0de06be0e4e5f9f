/*
 * Checks that a graph declaration and every node kind survive encoding and decoding in JSON, CBOR
 * and ProtoBuf, using the format instances bound by the program's own DI modules. sampleGraph
 * builds a flow committed twice, with a nested column type and a pending draft. The round-trip
 * test compares that flow field by field after each format. The registration test walks every
 * introspected node kind through one polymorphic Node serializer. The last test edits a JSON node
 * body by hand to check how leniently JSON is read.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.graph.builders.addAddExpressionFieldNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.modifyFilterNode
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.dimodules.graphManagerModule
import ai.garrovio.graph.dimodules.prodFlowSettingsModule
import ai.garrovio.graph.introspection.base.IntrospectionRoot
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.protobuf.ProtoBuf
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton

class SerializationTest {
    /** The formats as the program binds them. */
    private val di = DI {
        import(graphManagerModule)
        import(prodFlowSettingsModule)
        bind<FunctionTable>() with singleton { FunctionTable() }
    }
    /**
     * These are resolved when the test class is constructed, so a missing binding for any format
     * fails every test in the class before its body runs.
     */
    private val json: Json = di.direct.instance()
    private val cbor: Cbor = di.direct.instance()
    private val protoBuf: ProtoBuf = di.direct.instance()
    /**
     * Node is polymorphic, so this serializer writes the concrete node's serial name next to its
     * body; in JSON that is the two-element array the first and last tests index into.
     */
    private val nodeSerializer = PolymorphicSerializer(Node::class)

    /** A flow committed twice: its filter's mode changed in the second commit, which leaves a draft of it. */
    private fun sampleGraph(): GraphDeclaration {
        // The lambda gets the flow's source node and chains an expression-field node onto it, then
        // a filter onto that, using a custom formula that reads the new total column.
        val base = SampleFlows.build { source ->
            val added = addAddExpressionFieldNode {
                name = "Totals"
                inputNode = NodeReference(source.id)
                fields = listOf(NewFieldRecord(NewColumn("total", position = 1), ValueExpression("price * a")))
            }
            addFilterNode {
                inputNode = NodeReference(added.id)
                buildFilter {
                    customFormula = true
                    expression = BooleanExpression("total > 10")
                }
            }
        }
        // A nested column type too, so the polymorphic field types are encoded below the top level.
        val source = base.getNodesByType<EditableSourceNode>().single()
        // An array of objects holding a Date field puts the column's FieldType two levels deep.
        val nested = FieldDeclaration("tags", ArrayType(ObjectType(FieldElement("k", PrimitiveType.Date, "key"))))
        val withNested = base.withAnotherNodes(base.nodes + (source.id to source.copy(schema = source.schema + nested, columns = 5)))
        val filter = base.getNodesByType<FilterNode>().single()
        val manager = SampleFlows.manager
        // The change set is computed against base but committed onto withNested, so the committed
        // graph carries both the extended source and the filter's mode change.
        val changeSet = manager.transactionWithChangeSet(base) { it.modifyFilterNode(filter) { mode = FilterMode.KeepFiltered } }
        return manager.commitChangeSet(withNested, changeSet).also {
            // These asserts pin what the round-trip test relies on: epoch 2, and a draft that
            // holds the filter as read from base, that is, before its mode changed.
            assertEquals(2, it.epoch)
            assertEquals(mapOf(filter.id to DraftNode(filter)), it.draftNodes)
        }
    }

    @Test
    fun `a flow round-trips in JSON, CBOR and ProtoBuf`() {
        val graph = sampleGraph()
        val text = json.encodeToString(GraphDeclaration.serializer(), graph)
        val fromJson = json.decodeFromString(GraphDeclaration.serializer(), text)
        val fromCbor = cbor.decodeFromByteArray(GraphDeclaration.serializer(), cbor.encodeToByteArray(GraphDeclaration.serializer(), graph))
        val fromProtoBuf = protoBuf.decodeFromByteArray(GraphDeclaration.serializer(), protoBuf.encodeToByteArray(GraphDeclaration.serializer(), graph))
        // Epoch, drafts and the ordered key lists are checked apart from whole-graph equality.
        // This gives narrower failure messages and catches a format that keeps the node entries
        // but loses their order, which map equality ignores.
        listOf(fromJson, fromCbor, fromProtoBuf).forEach {
            assertEquals(graph, it)
            assertEquals(graph.epoch, it.epoch)
            assertEquals(graph.draftNodes, it.draftNodes)
            assertEquals(graph.nodes.keys.toList(), it.nodes.keys.toList())
        }
        // Nodes are written as a list of [serial name, body] pairs.
        val nodes = json.parseToJsonElement(text).jsonObject.getValue("nodes").jsonArray
        // A set ignores order and repeats; the three names are the serial names of the kinds
        // sampleGraph adds.
        assertEquals(
            setOf("EditableSourceNode", "AddExpressionFieldNode", "FilterNode"),
            nodes.map { it.jsonArray[0].jsonPrimitive.content }.toSet(),
        )
    }

    @Test
    fun `every node kind is registered for polymorphic encoding in the three formats`() {
        // Each kind's node is built from an id alone, and the id embeds the type id so the node
        // can be traced to its kind.
        IntrospectionRoot.nodes.forEach { (typeId, introspection) ->
            val node = introspection.createNode(NodeId("n-$typeId"))
            val text = json.encodeToString(nodeSerializer, node)
            // The third argument is the assertion message, so a failure names the kind that did
            // not round-trip.
            assertEquals(node, json.decodeFromString(nodeSerializer, text), typeId)
            assertEquals(node, cbor.decodeFromByteArray(nodeSerializer, cbor.encodeToByteArray(nodeSerializer, node)), typeId)
            assertEquals(node, protoBuf.decodeFromByteArray(nodeSerializer, protoBuf.encodeToByteArray(nodeSerializer, node)), typeId)
        }
    }

    @Test
    fun `JSON reading tolerates unknown keys, nulls for defaults and enum names in any case`() {
        val graph = sampleGraph()
        val filter = graph.getNodesByType<FilterNode>().single()
        // Index 1 of the encoded [serial name, body] pair is the filter's own fields. They get an
        // unknown key, a null name and a lower-case mode before being wrapped back into the same
        // shape.
        val body = json.encodeToJsonElement(nodeSerializer, filter).jsonArray[1].jsonObject
        val edited = JsonArray(listOf(JsonPrimitive("FilterNode"), JsonObject(body + mapOf(
            "addedLater" to JsonPrimitive(1),
            "name" to JsonNull,
            "mode" to JsonPrimitive("keepfiltered"),
        ))))
        val decoded = assertIs<FilterNode>(json.decodeFromJsonElement(nodeSerializer, edited))
        // The unknown key is dropped and the null name falls back to a fresh FilterNode's name.
        // "keepfiltered" decodes to the KeepFiltered mode the committed filter already has, so
        // name is the only difference.
        assertEquals(filter.copy(name = FilterNode(filter.id).name), decoded)
    }
}
