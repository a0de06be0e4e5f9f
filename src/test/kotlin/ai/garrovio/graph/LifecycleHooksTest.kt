/*
 * Tests node lifecycle hooks outside compilation: initiate on newly added nodes, afterConnect and
 * afterChange inside an open transaction, and applyOnSiteCalculation for table previews.
 * sourceFlow builds a declaration whose only node is an initiated editable source. That
 * declaration is committed, then committed again after applyAllNodes, and tests compile it to get
 * the CompiledGraph the hooks take. Each hook returns a node, and the test feeds that result into
 * t.modifyNode or the next hook. The transactions opened in the tests are used only for these
 * checks and are not committed.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldInfoBuilder
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.kind.enums.WindowFunctionKind
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.table.PreviewCellView
import ai.garrovio.core.table.ProvidedCellView
import ai.garrovio.core.table.StringTableColumn
import ai.garrovio.core.table.TableData
import ai.garrovio.core.table.TableRowMeta
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.graph.builders.addChartNode
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addGroupByNode
import ai.garrovio.graph.builders.addIfThenElseNode
import ai.garrovio.graph.builders.addWindowExpressionNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.nodes.IfThenElseNode
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.base.bundle.ConnectBundle
import ai.garrovio.graph.types.AggregationExpressionIntrospection
import ai.garrovio.graph.types.AggregationInvocation
import ai.garrovio.graph.types.AggregationInvocationIntrospection
import ai.garrovio.graph.types.AggregationTypeIntrospection
import ai.garrovio.graph.types.ChartAggregation
import ai.garrovio.graph.types.WindowFunctionInvocation
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.ChartColor
import ai.garrovio.types.graph.expression.PrimitiveType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class LifecycleHooksTest {
    private val gm = GraphManager(FunctionTable(), ElementFactory)
    /**
     * Initial options naming no column, for initiate calls where no column has been chosen.
     */
    private val noColumns = InitialCreatedOptions(emptySet())

    /**
     * Compiles against an empty meta store and an enrichment compiler whose key store is empty.
     */
    private fun compile(g: GraphDeclaration) =
        gm.compile(ElementFactory.createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), g)

    /** An editable source after its initiate hook, committed and applied. */
    private fun sourceFlow(): GraphDeclaration {
        val empty = ElementFactory.createGraphDeclaration()
        // initiate runs against the empty compiled graph, because nothing has been compiled yet.
        val g = gm.commitChangeSet(empty, gm.transactionWithChangeSet(empty) { t ->
            t.addEditableSourceNode { name = "src" }.initiate(t, ElementFactory.emptyCompiledGraph, noColumns, ElementFactory)
        })
        // A second change set on the committed graph runs applyAllNodes.
        return gm.commitChangeSet(g, gm.transactionWithChangeSet(g) { it.applyAllNodes() })
    }

    @Test
    fun `initiate gives a new editable source an empty 3 by 2 grid`() {
        // The flow holds exactly one node, and it is an editable source.
        val src = sourceFlow().allNodes.single() as EditableSourceNode
        // The initiated grid has two String columns named Column 1 and Column 2, and three rows
        // with ids 0, 1 and 2, all cells empty.
        assertEquals(listOf("Column 1", "Column 2"), src.schema.map { it.name })
        assertEquals(listOf(PrimitiveType.String, PrimitiveType.String), src.schema.map { it.type })
        assertEquals(listOf(0, 1, 2), src.data.map { it.id })
        assertTrue(src.data.all { row -> row.values == listOf(PrimitiveValueExpression.empty, PrimitiveValueExpression.empty) })
        // A fresh sourceFlow compiles to one node providing the same two column names, with no
        // errors.
        val compiled = compile(sourceFlow()).nodes.values.single()
        assertEquals(listOf("Column 1", "Column 2"), compiled.providedFields.map { it.name })
        assertEquals(false, compiled.hasErrors)
    }

    @Test
    fun `initiate seeds a filter on the chosen column and afterConnect writes its expression`() {
        val g = sourceFlow()
        val src = g.allNodes.single()
        val cg = compile(g)
        gm.transactionWithChangeSet(g) { t ->
            val f = t.addFilterNode { inputNode = NodeReference(src.id) }
            // Initiated with no chosen column, the filter's mode is KeepFiltered.
            assertEquals(FilterMode.KeepFiltered, (f.initiate(t, cg, noColumns, ElementFactory) as FilterNode).mode)
            // Initiated again from the same f, this time with Column 1 chosen. That gives a form
            // filter whose first element is NotMissing on that column and whose expression is
            // still empty.
            val f1 = f.initiate(t, cg, InitialCreatedOptions(setOf("Column 1")), ElementFactory) as FilterNode
            assertEquals(FilterMode.KeepFiltered, f1.mode)
            assertEquals(false, f1.filter.customFormula)
            val call = f1.filter.formula.newFirstElement.firstElement
            assertEquals(ElementFactory.createColumnReferenceExpressionFromColumnName("Column 1"), call.columnToProcess)
            assertEquals(FilterKind.NotMissing, call.filterFunction)
            assertEquals("", f1.filter.expression.expression)

            // afterConnect writes the text of the formula into the expression. For NotMissing that
            // text contains IsMissing.
            val f2 = f1.afterConnect(t, cg, ConnectBundle(src.id, src.name, null)) as FilterNode
            assertEquals(f1.filter.formula.toExpressionString(), f2.filter.expression.expression)
            assertTrue(f2.filter.expression.expression.contains("IsMissing"), f2.filter.expression.expression)
            // a custom formula keeps its hand-written expression
            val custom = t.modifyNode(f2) {
                // Properties are set by name: customFormula is turned on and the expression
                // becomes true.
                setValue("filter", f2.filter.copy(customFormula = true, expression = BooleanExpression("true")))
            }
            // Even with an empty bundle, afterConnect leaves the custom expression as written.
            assertEquals("true", (custom.afterConnect(t, cg, ConnectBundle.empty) as FilterNode).filter.expression.expression)
        }
    }

    @Test
    fun `afterChange resizes the editable source grid`() {
        val g = sourceFlow()
        val src = g.allNodes.single() as EditableSourceNode
        val cg = compile(g)
        val d = src.introspectionDescriptor
        gm.transactionWithChangeSet(g) { t ->
            val rows5 = t.modifyNode(src) { setValue("rows", 5) }
            val grown = rows5.afterChange(t, cg, AfterChangeBundle(path = src.propertyPath(d.rows.identity), value = 5)) as EditableSourceNode
            // Rows grow from 3 to 5 with ids 0 to 4, and each row is still two cells wide.
            assertEquals(listOf(0, 1, 2, 3, 4), grown.data.map { it.id })
            assertTrue(grown.data.all { it.values.size == 2 })

            val cols3 = t.modifyNode(grown) { setValue("columns", 3) }
            // Widening from 2 to 3 adds Column 3.
            val wider = cols3.afterChange(t, cg, AfterChangeBundle(path = src.propertyPath(d.columns.identity), value = 3)) as EditableSourceNode
            assertEquals(listOf("Column 1", "Column 2", "Column 3"), wider.schema.map { it.name })
            // Each row gets PrimitiveValueExpression("null") in the new cell, not the empty value
            // the initiated grid uses.
            assertEquals(PrimitiveValueExpression("null"), wider.data[4].values[2])

            val cols1 = t.modifyNode(wider) { setValue("columns", 1) }
            // Narrowing to 1 drops trailing columns from both the schema and every row.
            val narrow = cols1.afterChange(t, cg, AfterChangeBundle(path = src.propertyPath(d.columns.identity), value = 1)) as EditableSourceNode
            assertEquals(listOf("Column 1"), narrow.schema.map { it.name })
            assertTrue(narrow.data.all { it.values.size == 1 })

            // with no numbered column name, new columns are numbered from 1
            val named = t.modifyNode(narrow) {
                // schema, data and columns are set together, where data is the five two-cell rows
                // from grown. A single afterChange on columns then grows the grid from 2 to 3.
                setValue("schema", listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("pop", PrimitiveType.Integer)))
                setValue("data", grown.data)
                setValue("columns", 3)
            }
            val grownNamed = named.afterChange(t, cg, AfterChangeBundle(path = src.propertyPath(d.columns.identity), value = 3)) as EditableSourceNode
            assertEquals(listOf("city", "pop", "Column 1"), grownNamed.schema.map { it.name })
            // Each of the five rows gets a third cell holding PrimitiveValueExpression("null").
            assertTrue(grownNamed.data.all { it.values.size == 3 && it.values[2] == PrimitiveValueExpression("null") })

            // a rename needs no processing
            assertSame(narrow, narrow.afterChange(t, cg, AfterChangeBundle(path = src.propertyPath(d.name.identity), value = "x")))
        }
    }

    @Test
    fun `afterChange keeps the user's choices - a chart's named aggregation, a window's AVG, a group by's Count on a number column`() {
        val empty = ElementFactory.createGraphDeclaration()
        lateinit var chart: ChartNode
        lateinit var window: WindowExpressionNode
        lateinit var groupBy: GroupByNode
        val pop = ElementFactory.createColumnReferenceExpression("pop")
        val g = gm.commitChangeSet(empty, gm.transactionWithChangeSet(empty) { t ->
            val src = t.addEditableSourceNode {
                columns = 2
                rows = 0
                schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("pop", PrimitiveType.Integer))
            }
            chart = t.addChartNode {
                inputNode = NodeReference(src.id)
                // Two aggregations: one named Total, and one with an empty name.
                aggregations = listOf(
                    ChartAggregation("Total", AggregationInvocation(pop, AggregationKind.Sum), ChartColor.C1),
                    ChartAggregation("", AggregationInvocation(pop, AggregationKind.Count), ChartColor.C2),
                )
            }
            window = t.addWindowExpressionNode {
                inputNode = NodeReference(src.id)
                // An AVG window function over pop.
                aggregationInvocation = WindowFunctionInvocation(pop, WindowFunctionKind.AVG)
            }
            groupBy = t.addGroupByNode {
                inputNode = NodeReference(src.id)
                // A Count aggregation named n over the Integer column pop.
                aggregationColumns = listOf(ElementFactory.createAggregationExpression("n",
                    ElementFactory.createAggregationType(ElementFactory.createAggregationInvocation(pop, AggregationKind.Count))))
            }
        })
        val cg = compile(g)
        gm.transactionWithChangeSet(g) { t ->
            val aggregations = chart.propertyPath(chart.introspectionDescriptor.aggregations.identity)
            // afterChange on the aggregations path with the current list keeps Total and fills in
            // the empty name.
            val named = chart.afterChange(t, cg, AfterChangeBundle(path = aggregations, value = chart.aggregations)) as ChartNode
            assertEquals("Total", named.aggregations[0].newColumnName)
            assertTrue(named.aggregations[1].newColumnName.isNotBlank())

            val invocation = window.propertyPath(window.introspectionDescriptor.aggregationInvocation.identity)
            // The path to columnToProcess is built by appending that property to the path of the
            // window's invocation.
            val column = invocation.appendProperty(WindowFunctionInvocationIntrospection.columnToProcess.identity)
            val kept = window.afterChange(t, cg, AfterChangeBundle(path = column, value = pop)) as WindowExpressionNode
            // Setting the column again to pop leaves the AVG choice in place.
            assertEquals(WindowFunctionKind.AVG, kept.aggregationInvocation.windowFunction)

            // The path runs through list index 0, then aggregation, then
            // aggregationInvocationType, then columnToProcess.
            val groupByColumn = groupBy.propertyPath(groupBy.introspectionDescriptor.aggregationColumns.identity).appendListIndex(0)
                .appendProperty(AggregationExpressionIntrospection.aggregation.identity)
                .appendProperty(AggregationTypeIntrospection.aggregationInvocationType.identity)
                .appendProperty(AggregationInvocationIntrospection.columnToProcess.identity)
            val counted = groupBy.afterChange(t, cg, AfterChangeBundle(path = groupByColumn, value = pop))
            // Count survives even though pop is a number column.
            assertEquals(AggregationKind.Count, counted.aggregationColumns[0].aggregation.aggregationInvocationType.aggregationFunction)
        }
    }

    @Test
    fun `applyOnSiteCalculation previews the input only for a fresh node`() {
        // A String field named a, marked Added.
        val added = FieldInfoBuilder("f1", 1, "a", PrimitiveType.String, modificationStatus = FieldModificationStatus.Added).build()
        // The input table: two rows and one string column holding x and y.
        val input = TableData(ProvidedCellView(listOf(TableRowMeta(0), TableRowMeta(1)), listOf(StringTableColumn(added, listOf("x", "y")))))
        // An empty current view, which counts as no result yet.
        val emptyView = ProvidedCellView(emptyList(), emptyList())
        gm.transactionWithChangeSet(ElementFactory.createGraphDeclaration()) { t ->
            val filter = t.addFilterNode { }
            // In preview mode, a fresh filter passes the input through as a PreviewCellView.
            val preview = assertIs<PreviewCellView>(filter.applyOnSiteCalculation(input, emptyView, preview = true))
            assertEquals(input.providedCells.rows, preview.rows)
            assertEquals(listOf(listOf("x", "y")), preview.cols.map { it.values })
            // The preview keeps the rows and values but resets the status from Added to Unaltered.
            assertEquals(FieldModificationStatus.Unaltered, preview.cols.single().fieldInfo.modificationStatus)

            // Each of these gives null: no preview requested, no input, or a current view that
            // already holds data.
            assertNull(filter.applyOnSiteCalculation(input, emptyView, preview = false))
            assertNull(filter.applyOnSiteCalculation(null, emptyView, preview = true))
            assertNull(filter.applyOnSiteCalculation(input, input.providedCells, preview = true))
            // Once the filter has an expression, it no longer counts as fresh and gives null.
            val configured = t.modifyNode(filter) { setValue("filter", filter.filter.copy(expression = BooleanExpression("true"))) }
            assertNull(configured.applyOnSiteCalculation(input, emptyView, preview = true))

            // an initiated if-then-else previews one new empty string column after the input
            val ite = (t.addIfThenElseNode { }.initiate(t, ElementFactory.emptyCompiledGraph, noColumns, ElementFactory) as IfThenElseNode)
                .applyOnSiteCalculation(input, emptyView, preview = true)!!
            // Two rows give two empty values in the new column, and only that column is marked
            // Added.
            assertEquals(listOf("a", "Column"), ite.cols.map { it.fieldInfo.name })
            assertEquals(listOf("", ""), ite.cols[1].values)
            assertEquals(FieldModificationStatus.Added, ite.cols[1].fieldInfo.modificationStatus)
        }
    }
}
