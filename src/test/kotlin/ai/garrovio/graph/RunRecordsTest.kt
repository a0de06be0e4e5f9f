/*
 * Checks the run records of destination nodes. A chart, a local-file destination and a database
 * destination each start a record through initiateDestinationMeta with the meta type of their
 * kind. The records are encoded and decoded with the JSON, CBOR and ProtoBuf instances registered
 * in graphSerializerModule, and must come back equal. The JSON layout of the polymorphic meta is
 * checked, along with the derived url, content equality of chart metas and which fields a record
 * must have.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.api.run.ChartDestinationMeta
import ai.garrovio.graph.api.run.DatabaseDestinationMeta
import ai.garrovio.graph.api.run.DestinationNodeResult
import ai.garrovio.graph.api.run.DestinationState
import ai.garrovio.graph.api.run.LocalDestinationMeta
import ai.garrovio.graph.builders.addChartNode
import ai.garrovio.graph.builders.addDestinationNode
import ai.garrovio.graph.dimodules.graphSerializerModule
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.types.AggregationInvocation
import ai.garrovio.graph.types.ChartAggregationIntrospection
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.connectors.ConnectorType
import kotlinx.serialization.SerializationException
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.json.Json
import kotlinx.serialization.protobuf.ProtoBuf
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull

class RunRecordsTest {
    /**
     * The formats come from the serializer module, so the tests encode with the same configured
     * instances as the module provides.
     */
    private val di = DI { import(graphSerializerModule) }
    private val json: Json = di.direct.instance()
    /**
     * One serializer serves all three formats; the meta inside it is polymorphic and may be null.
     */
    private val results = DestinationNodeResult.serializer()

    /**
     * Each format must decode its own encoding to an equal record, which relies on the equals of
     * every meta type.
     */
    private fun roundTrips(result: DestinationNodeResult) {
        val cbor: Cbor = di.direct.instance()
        val protoBuf: ProtoBuf = di.direct.instance()
        assertEquals(result, json.decodeFromString(results, json.encodeToString(results, result)))
        assertEquals(result, cbor.decodeFromByteArray(results, cbor.encodeToByteArray(results, result)))
        assertEquals(result, protoBuf.decodeFromByteArray(results, protoBuf.encodeToByteArray(results, result)))
    }

    @Test
    fun `destination nodes start their run record with the meta of their kind, which round-trips in the three formats`() {
        lateinit var chart: ChartNode
        lateinit var file: DestinationNode
        lateinit var table: DestinationNode
        SampleFlows.build { source ->
            chart = addChartNode {
                inputNode = NodeReference(source.id)
                chartType = ChartType.Bar
                categories = ColumnReferenceExpression("name")
                customTitle = "Sales"
                aggregations = listOf(ChartAggregationIntrospection.defaultValue.copy(
                    newColumnName = "total", aggregation = AggregationInvocation(ColumnReferenceExpression("price"), AggregationKind.Sum),
                ))
            }
            // A local file connection yields LocalDestinationMeta.empty; the PostgreSQL connection
            // yields a database meta carrying that connector type.
            file = addDestinationNode { inputNode = NodeReference(source.id); connection = Connection.localFileConnection }
            table = addDestinationNode { inputNode = NodeReference(source.id); connection = Connection(ConnectorId("pg"), ConnectorType.PostgreSQL) }
        }
        val chartMeta = assertIs<ChartDestinationMeta>(chart.initiateDestinationMeta())
        // The chart meta copies the node's aggregations, title and categories as they were at
        // initiation.
        assertEquals(listOf("total"), chartMeta.aggregations.map { it.newColumnName })
        assertEquals(ColumnReferenceExpression("name") to "Sales", chartMeta.categories to chartMeta.customTitle)
        assertEquals(LocalDestinationMeta.empty, file.initiateDestinationMeta())
        assertEquals(DatabaseDestinationMeta(ConnectorType.PostgreSQL), table.initiateDestinationMeta())

        // Each kind is paired with a different state, so three states get round-tripped.
        listOf(chart to DestinationState.Succeed, file to DestinationState.Failed, table to DestinationState.InProgress).forEach { (node, state) ->
            roundTrips(DestinationNodeResult(node.id, node.name, node.initiateDestinationMeta(), state))
        }
        // A record with a null meta must also round-trip in every format.
        roundTrips(DestinationNodeResult(file.id, "pending", null, DestinationState.Pending))
    }

    @Test
    fun `run record rules - serial names, derived url, content equality of chart metas, required fields`() {
        val meta = LocalDestinationMeta(path = "/out/", name = "sales.csv", extensionType = ExtensionType.CSV)
        val text = json.encodeToString(results, DestinationNodeResult(ElementFactory.createNodeId("d"), "D", meta, DestinationState.Succeed))
        // In JSON the meta is written as a two-element array of serial name and object. The serial
        // name "ai.garrovio.api.run.LocalDestinationMeta" is not the class's qualified name.
        assertEquals(true, "[\"ai.garrovio.api.run.LocalDestinationMeta\"," in text, text)
        // url is path plus name: "/out/" + "sales.csv" gives "/out/sales.csv"; with no path it is
        // just the name.
        assertEquals("/out/sales.csv", meta.url)
        assertEquals("sales.csv", LocalDestinationMeta(name = "sales.csv").url)
        // The url is derived when the record is read without one, and kept by copy().
        val read = json.decodeFromString(results, """{"nodeId":"d","name":"D","state":"Succeed",
            "meta":["ai.garrovio.api.run.LocalDestinationMeta",{"path":"/in/","name":"a.csv"}]}""")
        assertEquals("/in/a.csv", assertIs<LocalDestinationMeta>(read.meta).url)
        // After copy with name "other.csv" the url is still "/out/sales.csv", so url is a stored
        // value, not recomputed.
        assertEquals("/out/sales.csv", meta.copy(name = "other.csv").url)
        val database = json.encodeToString(results, DestinationNodeResult(ElementFactory.createNodeId("d"), "D",
            DatabaseDestinationMeta(ConnectorType.Snowflake, tableName = "T", materializationKind = TableType.VIEW), DestinationState.Failed))
        // A database meta is written under the serial name ExternalDestinationMeta.
        assertEquals(true, "\"ai.garrovio.api.run.ExternalDestinationMeta\"" in database, database)

        val aggregation = ChartAggregationIntrospection.defaultValue
        val a = ChartDestinationMeta(ChartType.Bar, arrayOf(aggregation), customTitle = "t")
        val b = ChartDestinationMeta(ChartType.Bar, arrayOf(aggregation.copy()), customTitle = "t")
        // The aggregation arrays are compared by content, so a copied element counts as equal and
        // both hash codes match.
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        // An array with one more element makes the metas unequal.
        assertNotEquals(a, ChartDestinationMeta(ChartType.Bar, arrayOf(aggregation, aggregation), customTitle = "t"))

        // A record without meta decodes with null meta, while one without state fails, so state is
        // required.
        assertNull(json.decodeFromString(results, """{"nodeId":"d","name":"D","state":"Pending"}""").meta)
        assertFailsWith<SerializationException> { json.decodeFromString(results, """{"nodeId":"d","name":"D"}""") }
    }
}
