/*
 * Compiles small flows and checks how compileGraphTracking follows a column through them. Each
 * test builds its nodes in one transaction, commits them onto an empty declaration and compiles
 * with empty database and enrichment stores. It then asserts there are no compile errors before it
 * queries tracking. columnsTracking returns one branch for each path through the graph: a forward
 * list of node columns toward the stop nodes and a backward list toward the sources. The second
 * test shows a union splitting backward tracking into one branch per input and widening a column
 * type.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addSliceFieldsNode
import ai.garrovio.graph.builders.addSortNode
import ai.garrovio.graph.builders.addUnionNode
import ai.garrovio.graph.declarations.NodeColumn
import ai.garrovio.graph.types.UnitedColumn
import ai.garrovio.graph.types.NodeColumn as TypesNodeColumn
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals

class GraphTrackingTest {
    private val manager = GraphManager(FunctionTable(), ElementFactory)

    /**
     * Reduces a tracking list to (node id, compiled field names) pairs, so a rename shows up as a
     * changed name at that step.
     */
    private fun List<NodeColumn>.steps() = map { it.declaredNode.id to it.compiledField.map { f -> f.name }.toSet() }

    @Test
    fun `a column is tracked forward and backward across a rename, once per branch`() {
        // The transaction lambda fills ids, which are read after compiling in the order src,
        // rename, filter, sort.
        lateinit var ids: List<NodeId>
        val empty = ElementFactory.createGraphDeclaration()
        val changes = manager.transactionWithChangeSet(empty) { t ->
            val src = t.addEditableSourceNode {
                columns = 2
                rows = 0
                schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("amount", PrimitiveType.Integer))
            }
            // Renames city to town and passes amount through unchanged.
            val rename = t.addSliceFieldsNode {
                inputNode = NodeReference(src.id)
                projectedFieldsSlice = listOf(
                    ElementFactory.createProjectedField("city", isNewNameSet = true, newName = "town"),
                    ElementFactory.createProjectedField("amount"),
                )
            }
            // The filter and the sort below both read the renaming node, which gives two branches
            // and two stop nodes.
            val filter = t.addFilterNode {
                inputNode = NodeReference(rename.id)
                buildFilter { customFormula = true; expression = ElementFactory.createBooleanExpression("amount > 1") }
            }
            val sort = t.addSortNode {
                inputNode = NodeReference(rename.id)
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("town")))
            }
            ids = listOf(src.id, rename.id, filter.id, sort.id)
        }
        val graph = manager.commitChangeSet(empty, changes)
        val compiled = manager.compile(ElementFactory.createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), graph)
        val (src, rename, filter, sort) = ids
        assertEquals(emptyMap(), compiled.highlighters.errors)
        val tracking = compiled.compileGraphTracking()
        // The stop nodes are the two leaves, not the renaming node that feeds them.
        assertEquals(setOf(filter, sort), tracking.flowStopNodes().map { it.id }.toSet())

        val city = compiled.nodeById(src).providedFields.first { it.name == "city" }
        val fromSource = tracking.columnsTracking(src, city)
        // From the source, each branch runs forward through the rename to one leaf, and the name
        // changes from city to town at the rename.
        assertEquals(
            setOf(
                listOf(src to setOf("city"), rename to setOf("town"), filter to setOf("town")),
                listOf(src to setOf("city"), rename to setOf("town"), sort to setOf("town")),
            ),
            fromSource.map { it.forward.steps() }.toSet(),
        )
        // Backward tracking that starts at the source ends at the source.
        fromSource.forEach { assertEquals(listOf(src to setOf("city")), it.backward.steps()) }
        // each branch comes once, whatever was queried before
        assertEquals(2, fromSource.size)
        val renamedTown = compiled.nodeById(rename).providedFields.first { it.name == "town" }
        // Starting at the rename gives the same two branches.
        assertEquals(2, tracking.columnsTracking(rename, renamedTown).size)

        val town = compiled.nodeById(filter).providedFields.first { it.name == "town" }
        val fromFilter = tracking.columnsTracking(filter, town).single()
        assertEquals(listOf(filter to setOf("town")), fromFilter.forward.steps())
        // Backward from the filter, town passes up through the rename and maps back to city at the
        // source.
        assertEquals(listOf(filter to setOf("town"), rename to setOf("town"), src to setOf("city")), fromFilter.backward.steps())

        // Successors and predecessors are transitive: the source reaches all three downstream
        // nodes, and sort sees the rename and the source but not its sibling filter.
        assertEquals(setOf(rename, filter, sort), tracking.allSuccessors(src).map { it.id }.toSet())
        assertEquals(setOf(src, rename), tracking.allPredecessors(sort).map { it.id }.toSet())
    }

    @Test
    fun `tracking back from after a union splits into one branch per input`() {
        lateinit var ids: List<NodeId>
        val empty = ElementFactory.createGraphDeclaration()
        val changes = manager.transactionWithChangeSet(empty) { t ->
            fun source(n: PrimitiveType) = t.addEditableSourceNode {
                columns = 2
                rows = 0
                schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("n", n))
            }
            val (a, b, c) = listOf(source(PrimitiveType.Integer), source(PrimitiveType.Float), source(PrimitiveType.Integer))
            val union = t.addUnionNode {
                inputNodes = listOf(NodeReference(a.id), NodeReference(b.id), NodeReference(c.id))
                // Each united column takes the field of the same name from every input.
                unitedColumns = listOf("city", "n").map { column ->
                    UnitedColumn(column, listOf(a, b, c).map { TypesNodeColumn(NodeReference(it.id), FieldDeclaration(column)) })
                }
            }
            val sort = t.addSortNode {
                inputNode = NodeReference(union.id)
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("city")))
            }
            ids = listOf(a.id, b.id, c.id, union.id, sort.id)
        }
        val compiled = manager.compile(
            ElementFactory.createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), manager.commitChangeSet(empty, changes),
        )
        val (a, b, c, union, sort) = ids
        assertEquals(emptyMap(), compiled.highlighters.errors)
        // The union provides n as Float even though two of its inputs declare Integer.
        assertEquals(listOf("city" to PrimitiveType.String, "n" to PrimitiveType.Float), compiled.nodeById(union).providedFields.map { it.name to it.type })
        val tracking = compiled.compileGraphTracking()
        val city = compiled.nodeById(sort).providedFields.first()
        // Backward from sort, city splits at the union into one branch for each source.
        assertEquals(
            setOf(listOf(sort, union, a), listOf(sort, union, b), listOf(sort, union, c)),
            tracking.columnsTracking(sort, city).map { branch -> branch.backward.map { it.declaredNode.id } }.toSet(),
        )
        assertEquals(setOf(a, b, c, union), tracking.allPredecessors(sort).map { it.id }.toSet())
        // b feeds only the union, so its successors are the union and sort.
        assertEquals(setOf(union, sort), tracking.allSuccessors(b).map { it.id }.toSet())
    }
}
