/*
 * Shared fixture for the graph tests. build adds an editable source with a fixed four-column
 * schema and no rows, runs the caller's block in the same transaction, and returns the committed
 * declaration. compile turns such a declaration into a CompiledGraph.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.types.graph.expression.PrimitiveType

/** A flow built and compiled as the program does: one transaction on an empty graph, committed, then compiled. */
internal object SampleFlows {
    /**
     * A single manager held by the object serves every test that uses these flows.
     */
    val manager = GraphManager(FunctionTable(), ElementFactory)

    /** The columns of the editable source every sample flow starts from. */
    val sourceSchema = listOf(
        FieldDeclaration("a", PrimitiveType.Integer),
        FieldDeclaration("price", PrimitiveType.Float),
        FieldDeclaration("name", PrimitiveType.String),
        FieldDeclaration("my col", PrimitiveType.String),
    )

    /**
     * The block runs with the transaction as receiver and the source as argument, so nodes it adds
     * are committed together with the source. The default adds nothing.
     */
    fun build(init: GraphTransaction.(source: EditableSourceNode) -> Unit = {}): GraphDeclaration {
        val empty = ElementFactory.createGraphDeclaration()
        val changeSet = manager.transactionWithChangeSet(empty) { tx ->
            val source = tx.addEditableSourceNode {
                name = "Source"
                // The column count matches the four schema fields, and rows is 0 with empty data,
                // so the grid and the schema agree.
                columns = sourceSchema.size
                rows = 0
                schema = sourceSchema
                data = emptyList()
            }
            tx.init(source)
        }
        return manager.commitChangeSet(empty, changeSet)
    }

    /**
     * Fresh stores are created on every call, the same as LifecycleHooksTest's helper.
     */
    fun compile(graph: GraphDeclaration): CompiledGraph =
        manager.compile(ElementFactory.createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), graph)
}
