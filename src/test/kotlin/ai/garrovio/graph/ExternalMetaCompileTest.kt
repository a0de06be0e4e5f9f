/*
 * Tests compilation of nodes that depend on outside metadata: database sources, destinations and
 * materialized nodes checked against a DatabaseMetaStore, subflow nodes compiled with an inner
 * flow, and enrichment nodes checked against the providers, queries and keys held by an
 * EnrichmentCompilerImpl. The store helper registers one Snowflake connector sf whose db catalog
 * and public schema hold a TABLE orders with two fields and a VIEW report. compile commits a flow
 * built in one transaction and compiles it against a given store and enrichment compiler, each
 * defaulting to a fresh one. The source, destination and enrichment helpers add nodes whose
 * defaults all resolve, so a test overrides only the part it checks and then reads highlighter
 * errors by node id.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.ConnectorMeta
import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.api.database.DatabaseUnit
import ai.garrovio.core.graph.dataimage.DatabaseDataImage
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.SelectedField
import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.highlighter.ApiPathIsEmpty
import ai.garrovio.core.highlighter.CatalogNotFoundError
import ai.garrovio.core.highlighter.CatalogRequiredError
import ai.garrovio.core.highlighter.ConnectorNotFoundError
import ai.garrovio.core.highlighter.DifferentConnectorError
import ai.garrovio.core.highlighter.EnrichmentApiKeyNotFoundError
import ai.garrovio.core.highlighter.EnrichmentProviderNotFoundError
import ai.garrovio.core.highlighter.EnrichmentProviderQueryNotFoundError
import ai.garrovio.core.highlighter.SchemaNotFoundError
import ai.garrovio.core.highlighter.TableAlreadyExists
import ai.garrovio.core.highlighter.TableRequiredError
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.expressions.database.DatabaseMetaCompiler
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addDestinationNode
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addEnrichmentNode
import ai.garrovio.graph.builders.addMaterializedNode
import ai.garrovio.graph.builders.addSourceNode
import ai.garrovio.graph.builders.addSubflowNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredDatabaseSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredEnrichmentNode
import ai.garrovio.graph.declared.nodes.DeclaredSubflowDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredSubflowNode
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.types.DatabaseDataSource
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class ExternalMetaCompileTest {
    /**
     * A manager per test instance, shared by the compile helper and the tests that open
     * transactions directly.
     */
    private val manager = GraphManager(FunctionTable(), ElementFactory)
    /**
     * The only connector the default store knows.
     */
    private val sf = Connection(ConnectorId("sf"), ConnectorType.Snowflake)
    /**
     * The columns of the orders table. Sources select all of them, and the expected fields are
     * compared against this list.
     */
    private val orders = listOf(FieldDeclaration("id", PrimitiveType.Integer), FieldDeclaration("total", PrimitiveType.Float))
    private val geo = EnrichmentProviderId("geo")
    /**
     * Key id 7 with the name main. The missing-key error is expected to name this key by main.
     */
    private val key = EnrichmentApiKeyDescriptor(EnrichmentApiKeyId(7), "main")
    private val lookup = EnrichmentProviderQueryId("lookup")

    /**
     * A fresh store on each call. The calls are chained, so each one works on the result of the
     * one before.
     */
    private fun store() = DatabaseMetaStore()
        .putConnector(ConnectorMeta(sf.connectorId, sf.connectionType))
        .putUnit(sf.connectorId, "db", "public", DatabaseUnit("orders", "TABLE", orders))
        .putUnit(sf.connectorId, "db", "public", DatabaseUnit("report", "VIEW"))

    /**
     * store and enrichment default to fresh instances, so a test passes only what it configures.
     * init comes last so it can be a trailing lambda.
     */
    private fun compile(
        store: DatabaseMetaStore = store(),
        enrichment: EnrichmentCompilerImpl = EnrichmentCompilerImpl(EnrichmentApiKeysStore()),
        init: (GraphTransaction) -> Unit,
    ): CompiledGraph {
        val empty = ElementFactory.createGraphDeclaration()
        val graph = manager.commitChangeSet(empty, manager.transactionWithChangeSet(empty, init))
        return manager.compile(ElementFactory.createFlowSettings(), store, enrichment, graph)
    }

    /**
     * The defaults point at the existing sf, db, public and orders, so a source with no overrides
     * compiles without errors.
     */
    private fun GraphTransaction.source(connection: Connection = sf, catalog: String = "db", schema: String = "public", table: String = "orders") =
        addSourceNode {
            dataImage = DatabaseDataImage(connection = connection, catalogName = catalog, schemaName = schema, tableName = table)
            selectedFields = orders.map { SelectedField(it) }
        }.id

    /**
     * The default table out is not in the store, so a destination with no overrides creates a new
     * TABLE.
     */
    private fun GraphTransaction.destination(input: NodeId, connection: Connection = sf, table: String = "out") =
        addDestinationNode {
            inputNode = NodeReference(input)
            this.connection = connection
            destinationCatalogName = "db"
            destinationSchemaName = "public"
            destinationTableName = table
            materializationKind = TableType.TABLE
        }.id

    private fun CompiledGraph.errorClasses(id: NodeId) = highlighters.errors[id].orEmpty().map { it::class }

    @Test
    fun `database source and destination compile against the connector, catalog and schema the store holds`() {
        lateinit var ids: List<NodeId>
        // source() returns the node id, and the destination is added inside let so that both ids
        // are captured.
        val compiled = compile { t -> t.source().let { ids = listOf(it, t.destination(it)) } }
        val (src, dest) = ids
        assertEquals(emptyMap(), compiled.highlighters.errors)
        val source = assertIs<DeclaredDatabaseSourceNode>(compiled.nodeById(src))
        // The external table carries the connection, catalog, schema and table, plus
        // TableType.TABLE, which matches the kind orders was registered with.
        assertEquals(DatabaseDataSource(sf, "db", "public", "orders", TableType.TABLE), source.externalTable)
        assertEquals(orders.map { it.name to it.type }, source.providedFields.map { it.name to it.type })
        val destination = assertIs<DeclaredDatabaseDestinationNode>(compiled.nodeById(dest))
        // The destination keeps the table name out even though no such unit exists in the store.
        assertEquals(DatabaseDataSource(sf, "db", "public", "out", TableType.TABLE), destination.dataSource)
        assertEquals(listOf(src), destination.dependsOn.map { it.referenceId })
        // The destination provides exactly the fields of its source.
        assertEquals(source.providedFields, destination.providedFields)
        // choosing a materialized node's table loads that table's columns into the node
        manager.transactionWithChangeSet(ElementFactory.createGraphDeclaration()) { t ->
            val node = t.addMaterializedNode { connection = sf; catalogName = "db"; schemaName = "public"; destinationTableName = "orders" }
            // The property path of destinationTableName tells afterChange which property changed.
            val table = node.propertyPath(node.introspectionDescriptor.destinationTableName.identity)
            // The bundle carries a DatabaseMetaCompiler over a fresh store, the changed path and
            // the new value orders.
            val loaded = node.afterChange(t, compiled, AfterChangeBundle(DatabaseMetaCompiler(store()), path = table, value = "orders"))
            // The table's columns from the store end up in targetFields.
            assertEquals(orders, loaded.targetFields)
        }
    }

    @Test
    fun `a subflow compiles its inner flow and provides its destination's fields, each subflow node through its own tables`() {
        val empty = ElementFactory.createGraphDeclaration()
        // Both flows are committed onto the same empty declaration, independently of each other.
        fun commit(init: (GraphTransaction) -> Unit) = manager.commitChangeSet(empty, manager.transactionWithChangeSet(empty, init))
        // The inner flow: an orders source feeding a table destination.
        val subflow = commit { t -> t.destination(t.source()) }
        // The main flow: one source and two subflow nodes, both pointing at FlowId(1) and neither
        // given a name.
        val main = commit { t -> val src = t.source(); repeat(2) { t.addSubflowNode { inputNode = NodeReference(src); subflowId = FlowId(1) } } }
        val subflowNodes = main.getNodesByType<SubflowNode>().map { it.id }.toList()
        // The trailing lambda returns the inner declaration without looking at its argument, so
        // any subflow id resolves to it.
        val compiled = manager.compile(ElementFactory.createFlowSettings(), store(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), main) { subflow }
        val declared = subflowNodes.map { assertIs<DeclaredSubflowNode>(compiled.nodeById(it)) }
        // The subflow node provides the inner destination's fields, which are the orders columns.
        assertEquals(orders.map { it.name }, declared[0].providedFields.map { it.name })
        // The inner flow's destination compiles as the single DeclaredSubflowDestinationNode.
        assertEquals(1, declared[0].subflowCompiledGraph!!.allNodes.count { it is DeclaredSubflowDestinationNode })
        // two unnamed subflow nodes each get their own temporary tables
        assertEquals(4, declared.flatMap { listOf(it.inDataSource.tableName, it.outDataSource.tableName) }.toSet().size)
    }

    @Test
    fun `a missing connector, catalog, schema or table is reported on the source`() {
        lateinit var ids: List<NodeId>
        val compiled = compile { t ->
            ids = listOf(
                t.source(Connection(ConnectorId("gone"), ConnectorType.Snowflake)),
                t.source(catalog = "nodb"),
                t.source(catalog = ""),
                t.source(schema = "nope"),
                t.source(table = ""),
            )
        }
        // Errors pile up along the chain from connector to catalog to schema. A missing connector
        // also fails the catalog and schema lookups, and a missing catalog also fails the schema
        // lookup. An empty catalog gives CatalogRequiredError instead of CatalogNotFoundError. A
        // blank table gives only TableRequiredError, because connector, catalog and schema all
        // exist.
        assertEquals(
            listOf(
                listOf(ConnectorNotFoundError::class, CatalogNotFoundError::class, SchemaNotFoundError::class),
                listOf(CatalogNotFoundError::class, SchemaNotFoundError::class),
                listOf(CatalogRequiredError::class, SchemaNotFoundError::class),
                listOf(SchemaNotFoundError::class),
                listOf(TableRequiredError::class),
            ),
            ids.map { compiled.errorClasses(it) },
        )
        // ConnectorNotFoundError is compared by value, so it must carry the missing id gone.
        assertEquals(ConnectorNotFoundError(ConnectorId("gone")), compiled.highlighters.errors.getValue(ids[0]).first())
    }

    @Test
    fun `destination errors - missing connector, blank table, a view in the way, another connector`() {
        val other = Connection(ConnectorId("pg"), ConnectorType.PostgreSQL)
        // pg is registered, so the last destination's connector exists and differs only from its
        // source's.
        val store = store().putConnector(ConnectorMeta(other.connectorId, other.connectionType))
        lateinit var ids: List<NodeId>
        val compiled = compile(store) { t ->
            val src = t.source()
            ids = listOf(
                t.destination(src, Connection(ConnectorId("gone"), ConnectorType.Snowflake)),
                t.destination(src, table = ""),
                t.destination(src, table = "report"),
                t.destination(src, other),
            )
        }
        val (gone, blank, view, different) = ids
        // Only the first error is checked for the missing connector.
        assertEquals(ConnectorNotFoundError::class, compiled.errorClasses(gone).first())
        assertEquals(listOf(TableRequiredError::class), compiled.errorClasses(blank))
        // The whole error list must be exactly one TableAlreadyExists naming the view report.
        assertEquals(listOf(TableAlreadyExists("report")), compiled.highlighters.errors[view])
        // The destination's connector comes first, then the source's.
        assertEquals(DifferentConnectorError(other.connectorId, sf.connectorId), compiled.highlighters.errors.getValue(different).first())
    }

    /**
     * Adds a one-column, zero-row editable source with a city field, then an enrichment node on it
     * for provider geo. query and apiKey can be overridden.
     */
    private fun GraphTransaction.enrichment(query: EnrichmentProviderQueryId = lookup, apiKey: EnrichmentApiKeyDescriptor = key): NodeId {
        val src = addEditableSourceNode {
            columns = 1
            rows = 0
            schema = listOf(FieldDeclaration("city", PrimitiveType.String))
        }
        return addEnrichmentNode {
            inputNode = NodeReference(src.id)
            enrichmentProvider = EnrichmentProviderDescriptor(geo)
            this.apiKey = apiKey
            this.query = query
            saveJson = true
        }.id
    }

    /**
     * The key is stored under geo only when withKey is set. The provider geo, named Geo with its
     * single query lookup, is added only when withProvider is set.
     */
    private fun enrichmentCompiler(withProvider: Boolean = true, withKey: Boolean = true) =
        EnrichmentCompilerImpl(EnrichmentApiKeysStore().apply { if (withKey) addKey(geo, key) }).apply {
            if (withProvider) addProvider(EnrichmentProviderDescriptor(geo, name = "Geo"), listOf(EnrichmentProviderQuery(lookup, name = "Lookup", path = ElementFactory.createPathType("https://api.example.com/geo"))))
        }

    @Test
    fun `an enrichment node compiles against the provider, query and key the compiler holds`() {
        var id = NodeId.empty
        // id starts as NodeId.empty and is set inside the lambda.
        val compiled = compile(enrichment = enrichmentCompiler()) { t -> id = t.enrichment() }
        assertEquals(emptyMap(), compiled.highlighters.errors)
        val node = assertIs<DeclaredEnrichmentNode>(compiled.nodeById(id))
        // After the input's city come two fields whose names start with the provider's name Geo.
        assertEquals(listOf("city", "Geo response", "Geo status"), node.providedFields.map { it.name })
        // The last provided field, Geo status, is a String.
        assertEquals(PrimitiveType.String, node.providedFields.last().type)
    }

    @Test
    fun `a missing provider, query or key is reported, and a demo key needs no stored key`() {
        // Returns the raw error list of the enrichment node, or an empty list if it has none.
        fun errors(compiler: EnrichmentCompilerImpl, init: GraphTransaction.() -> NodeId): List<Any> {
            var id = NodeId.empty
            val compiled = compile(enrichment = compiler) { t -> id = t.init() }
            return compiled.highlighters.errors[id].orEmpty()
        }
        // With no provider, the provider, the query and the api path are all reported, three
        // errors in that order.
        assertEquals(
            listOf(EnrichmentProviderNotFoundError(geo), EnrichmentProviderQueryNotFoundError(lookup), ApiPathIsEmpty),
            errors(enrichmentCompiler(withProvider = false)) { enrichment() },
        )
        val nosuch = EnrichmentProviderQueryId("nosuch")
        // With the provider present but an unknown query, no provider error appears; the query and
        // the empty path are reported.
        assertEquals(listOf(EnrichmentProviderQueryNotFoundError(nosuch), ApiPathIsEmpty), errors(enrichmentCompiler()) { enrichment(query = nosuch) })
        // With no stored key, only the key error is reported, naming provider geo and the key name
        // main.
        assertEquals(listOf(EnrichmentApiKeyNotFoundError(geo, "main")), errors(enrichmentCompiler(withKey = false)) { enrichment() })
        // The same key marked demo compiles with no errors even though the store holds no key.
        assertEquals(emptyList(), errors(enrichmentCompiler(withKey = false)) { enrichment(apiKey = key.copy(demo = true)) })
    }
}
