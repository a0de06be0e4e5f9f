/*
 * Tests the lookups a compiled graph answers: where the flow executes and on which connection,
 * which sorts apply to a node's data, how column names resolve by path, and whether a job may run.
 * Each test describes a small flow in a lambda and passes it to compileFlow. compileFlow commits
 * that flow onto an empty declaration and compiles it against a store that knows only the "pg"
 * connector and its "db"/"public" schema. Node ids are created inside that lambda, so tests copy
 * them out through a lateinit list and destructure them after compilation.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.ConnectorMeta
import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addDestinationNode
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addEnrichmentNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addGroupByNode
import ai.garrovio.graph.builders.addSortNode
import ai.garrovio.graph.builders.addSourceNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.nodes.DeclaredSortNode
import ai.garrovio.graph.nodes.introspection.GroupByNodeIntrospection
import ai.garrovio.graph.nodes.introspection.SortNodeIntrospection
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/**
 * One manager is shared by every test here; it holds no per-flow state, because each flow starts
 * from its own empty declaration.
 */
private val manager = GraphManager(FunctionTable(), ElementFactory)
/**
 * The store in compileFlow registers this same connector id, so the sources and destinations built
 * on it find their connector.
 */
private val pg = Connection(ConnectorId("pg"), ConnectorType.PostgreSQL)
private fun col(name: String) = ElementFactory.createColumnReferenceExpression(name)

/**
 * Order matters: the transaction's change set is built against the empty declaration and committed
 * first, and only the committed graph is compiled.
 */
private fun compileFlow(init: (GraphTransaction) -> Unit): CompiledGraph {
    val empty = ElementFactory.createGraphDeclaration()
    val graph = manager.commitChangeSet(empty, manager.transactionWithChangeSet(empty, init))
    // Only the connector and the "db"/"public" schema are registered here. The first test still
    // expects a flow reading public.orders and writing public.out to compile with no errors.
    val store = DatabaseMetaStore().putConnector(ConnectorMeta(pg.connectorId, pg.connectionType)).putSchema(pg.connectorId, "db", "public")
    return manager.compile(ElementFactory.createFlowSettings(), store, EnrichmentCompilerImpl(EnrichmentApiKeysStore()), graph)
}

/**
 * A local, non-database input with two columns, city (String) and amount (Integer), and no rows.
 * Later sorts, filters and aggregations refer to these two columns.
 */
private fun GraphTransaction.editableSource() = addEditableSourceNode {
    columns = 2
    rows = 0
    schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("amount", PrimitiveType.Integer))
}

/**
 * Adds one sort field per name, in the order given, so the first name is the primary key of the
 * sort.
 */
private fun GraphTransaction.sort(input: NodeId, vararg columns: String) = addSortNode {
    inputNode = NodeReference(input)
    orderBy = columns.map { ElementFactory.createFieldToSortBy(col(it)) }
}

/**
 * Builds a database source that reads public.orders and selects only id. With the flag set, it
 * also adds a destination that writes public.out on the same connection.
 */
private fun GraphTransaction.databaseSource(withDestination: Boolean) {
    val src = addSourceNode {
        dataImage = DatabaseDataImage(connection = pg, schemaName = "public", tableName = "orders")
        selectedFields = listOf(SelectedField(FieldDeclaration("id", PrimitiveType.Integer)))
    }
    if (withDestination) addDestinationNode {
        inputNode = NodeReference(src.id)
        connection = pg
        destinationSchemaName = "public"
        destinationTableName = "out"
    }
}

class CompiledGraphQueriesTest {
    @Test
    fun `execution location is the database destination, else the database source, else none`() {
        val withDestination = compileFlow { it.databaseSource(withDestination = true) }
        assertEquals(emptyMap(), withDestination.highlighters.errors)
        val location = withDestination.getExecutionLocation()
        assertEquals(pg to "out", location?.connection to location?.tableName)
        assertEquals(pg, withDestination.getExternalConnection())

        val sourceOnly = compileFlow { it.databaseSource(withDestination = false) }
        assertEquals("orders", sourceOnly.getExecutionLocation()?.tableName)

        val local = compileFlow { it.editableSource() }
        assertNull(local.getExecutionLocation())
        assertNull(local.getExternalConnection())
    }

    @Test
    fun `data sorts walk back through follow-up nodes, nearest sort of a field first`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.editableSource()
            val byCity = t.sort(src.id, "city")
            val filter = t.addFilterNode {
                inputNode = NodeReference(byCity.id)
                buildFilter { customFormula = true; expression = ElementFactory.createBooleanExpression("amount > 1") }
            }
            val byAmount = t.sort(filter.id, "amount")
            val byCityAgain = t.sort(byAmount.id, "city")
            ids = listOf(src.id, byCity.id, filter.id, byAmount.id, byCityAgain.id)
        }
        // List destructuring stops at component5, so five ids is the most this line can unpack.
        val (src, byCity, filter, byAmount, byCityAgain) = ids
        fun sorts(id: NodeId) = compiled.nodeDataSortsById(id).map { it.targetColumn.name }
        fun sortBy(id: NodeId) = (compiled.nodeById(id) as DeclaredSortNode).sortBy

        assertEquals(emptyList(), sorts(src))
        assertEquals(listOf("city"), sorts(filter))
        assertEquals(listOf("amount", "city"), sorts(byAmount))
        // assertSame shows the inherited entry is the very object declared on the first sort node.
        assertSame(sortBy(byCity)[0], compiled.nodeDataSortsById(byAmount).last())
        val latest = compiled.nodeDataSortsById(byCityAgain)
        assertEquals(listOf("city", "amount"), latest.map { it.targetColumn.name })
        assertSame(sortBy(byCityAgain)[0], latest.first())
        // An id that is not in the graph gives an empty list rather than an error.
        assertEquals(emptyList(), compiled.nodeDataSortsById(NodeId("unknown")))
    }

    @Test
    fun `column expressions resolve on the node itself, in a property's context, or fall back to the node's fields`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.editableSource()
            val group = t.addGroupByNode {
                inputNode = NodeReference(src.id)
                groupBy = listOf(ElementFactory.createFieldToGroupBy(ElementFactory.createGroupByColumnReference(col("city"))))
                aggregationColumns = listOf(
                    ElementFactory.createAggregationExpression("total", ElementFactory.createAggregationType(ElementFactory.createAggregationInvocation(col("amount"), ai.garrovio.core.graph.introspection.kind.enums.AggregationKind.Sum))),
                )
            }
            val sort = t.sort(group.id, "total")
            ids = listOf(group.id, sort.id)
        }
        val (group, sort) = ids
        // Returns the resolved column's name and type, or null when the name does not resolve in
        // that context.
        fun resolve(path: ai.garrovio.types.identifiers.pointers.PathIdentity, name: String) =
            compiled.resolveColumnExpression(path, col(name))?.let { it.name to it.type }

        assertEquals("total" to PrimitiveType.Integer, resolve(group.path, "total"))
        // At the node's own path only its output fields resolve, so the input column amount and an
        // unknown name both give null.
        assertNull(resolve(group.path, "amount"))
        assertNull(resolve(group.path, "nosuch"))
        val orderBy = sort.path.appendProperty(SortNodeIntrospection.orderBy.identity)
        // Inside the sort's orderBy property, names resolve against the sort's input, the group-by
        // output, so total is found there.
        assertEquals("total" to PrimitiveType.Integer, resolve(orderBy, "total"))
        // the group-by list resolves against the input; an output column falls back to the node's fields
        val groupBy = group.path.appendProperty(GroupByNodeIntrospection.groupBy.identity)
        assertEquals("amount" to PrimitiveType.Integer, resolve(groupBy, "amount"))
        assertEquals("total" to PrimitiveType.Integer, resolve(groupBy, "total"))
    }

    @Test
    fun `a job may run only with a destination or an external-calls node`() {
        assertFalse(compileFlow { it.editableSource() }.isJobRunAllowed())
        assertTrue(compileFlow { it.databaseSource(withDestination = true) }.isJobRunAllowed())
        val enrichment = compileFlow { t ->
            val src = t.editableSource()
            t.addEnrichmentNode { inputNode = NodeReference(src.id) }
        }
        assertTrue(enrichment.hasNoDestinationNodes)
        assertTrue(enrichment.isJobRunAllowed())
    }
}
