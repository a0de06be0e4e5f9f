/*
 * Tests the whole compile path for small flows. Each test builds nodes inside one graph
 * transaction and commits the change set onto an empty declaration. It then compiles the result
 * with an empty database meta store and an enrichment compiler whose key store is empty. Finally
 * it reads back node kinds, provided fields, dependencies, node order, and the highlighter errors
 * and warnings keyed by node id. The file-level helpers are shared across the tests: compileFlow
 * runs the build-commit-compile sequence, source adds a two-by-two editable source, and the
 * CompiledGraph extensions reduce a node to comparable name-type pairs, input ids or highlighter
 * classes. Node ids are caught in a lateinit list inside the transaction lambda, because the nodes
 * only come into being there.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.kind.enums.PivotKind
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.highlighter.ChooseFilterModeWarning
import ai.garrovio.core.highlighter.CyclicDependenciesError
import ai.garrovio.core.highlighter.NumberConstantExpected
import ai.garrovio.core.highlighter.ReferencedNodeNotFoundError
import ai.garrovio.core.highlighter.UnknownColumnError
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addDestinationNode
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addGroupByNode
import ai.garrovio.graph.builders.addIfThenElseNode
import ai.garrovio.graph.builders.addMagicColumnNode
import ai.garrovio.graph.builders.addPivotNode
import ai.garrovio.graph.builders.addSortNode
import ai.garrovio.graph.builders.modifyFilterNode
import ai.garrovio.graph.builders.modifyMagicColumnNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.nodes.DeclaredEditableSourceNode
import ai.garrovio.graph.declared.nodes.DeclaredErrorNode
import ai.garrovio.graph.declared.nodes.DeclaredFileDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredFilterNode
import ai.garrovio.graph.declared.nodes.DeclaredGroupByNode
import ai.garrovio.graph.declared.nodes.DeclaredSortNode
import ai.garrovio.graph.nodes.MagicColumnNode
import ai.garrovio.graph.nodes.descriptors.AIPromptedSchemaDescriptor
import ai.garrovio.graph.nodes.descriptors.AIStructuredOutputDescriptor
import ai.garrovio.graph.nodes.builders.FilterNodeBuilder
import ai.garrovio.graph.types.ColumnValues
import ai.garrovio.graph.types.RowType
import ai.garrovio.graph.types.filter.FilterFormula
import ai.garrovio.graph.types.filter.FilterFunctionCall
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/**
 * One GraphManager at file level, used by compileFlow and by the magic column test to open
 * transactions, commit change sets and compile.
 */
private val manager = GraphManager(FunctionTable(), ElementFactory)

/** Builds a graph in one transaction, commits it and compiles it the way the program does. */
private fun compileFlow(init: (GraphTransaction) -> Unit): CompiledGraph {
    // Each call starts from a newly created empty declaration, so the compiled flow holds only the
    // nodes that init adds.
    val empty = ElementFactory.createGraphDeclaration()
    // The transaction is opened on the same empty declaration it is committed onto. Committing the
    // change set it records gives the declaration that is compiled.
    val graph = manager.commitChangeSet(empty, manager.transactionWithChangeSet(empty, init))
    // Nothing is put into the meta store and no key is added to the key store, so a node that
    // needs external metadata has nothing to resolve against here. The Dataset destination test
    // relies on this.
    return manager.compile(
        ElementFactory.createFlowSettings(), DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), graph,
    )
}

/**
 * Two rows with ids 0 and 1. The amount cells are written as the text "3" and "5" although the
 * field is declared Integer.
 */
private fun GraphTransaction.source() = addEditableSourceNode {
    name = "src"
    columns = 2
    rows = 2
    // columns = 2 and rows = 2 agree with the two schema fields and the two data rows.
    schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("amount", PrimitiveType.Integer))
    data = listOf(
        RowType(0, listOf(ElementFactory.createPrimitiveValueExpression("Oslo"), ElementFactory.createPrimitiveValueExpression("3"))),
        RowType(1, listOf(ElementFactory.createPrimitiveValueExpression("Rome"), ElementFactory.createPrimitiveValueExpression("5"))),
    )
}

/**
 * Turns on customFormula so the given boolean text is used as the filter expression, instead of
 * one generated from the form's filter elements.
 */
private fun FilterNodeBuilder.customFilter(expression: String) = buildFilter {
    customFormula = true
    this.expression = ElementFactory.createBooleanExpression(expression)
}

/**
 * Name-type pairs keep field order, so the assertions also check column order.
 */
private fun CompiledGraph.fields(id: NodeId) = nodeById(id).providedFields.map { it.name to it.type }
/**
 * Ids of the references the compiled node depends on, in the order the node lists them.
 */
private fun CompiledGraph.inputs(id: NodeId) = nodeById(id).dependsOn.map { it.referenceId }
/**
 * Error classes for the node. A node with no entry in the errors map gives an empty list rather
 * than null, which lets tests compare with emptyList().
 */
private fun CompiledGraph.errorClasses(id: NodeId) = highlighters.errors[id].orEmpty().map { it::class }
/**
 * Same as errorClasses, but reads the separate warnings map.
 */
private fun CompiledGraph.warningClasses(id: NodeId) = highlighters.warnings[id].orEmpty().map { it::class }

/**
 * Each test builds its own flow and checks one part of compilation: typing, ordering, expression
 * generation, error reporting, hashing, cycles or failure isolation.
 */
class CompileFlowTest {
    @Test
    fun `compiles source, filter, group by, sort and destination into typed fields and dependencies`() {
        // Assigned inside the transaction lambda. Reading it before compileFlow has run init would
        // throw.
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.source()
            val filter = t.addFilterNode {
                inputNode = NodeReference(src.id)
                // KeepFiltered, unlike the DoNothing node in the reporting test below, which draws
                // a ChooseFilterModeWarning.
                mode = FilterMode.KeepFiltered
                customFilter("amount > 1")
            }
            val group = t.addGroupByNode {
                inputNode = NodeReference(filter.id)
                // Groups on city and adds one Sum aggregation of amount named total. The expected
                // fields are therefore city then total, and the sum of an Integer column stays
                // Integer.
                groupBy = listOf(ElementFactory.createFieldToGroupBy(ElementFactory.createGroupByColumnReference(ElementFactory.createColumnReferenceExpression("city"))))
                aggregationColumns = listOf(
                    ElementFactory.createAggregationExpression(
                        "total",
                        ElementFactory.createAggregationType(
                            ElementFactory.createAggregationInvocation(ElementFactory.createColumnReferenceExpression("amount"), AggregationKind.Sum),
                        ),
                    ),
                )
            }
            val sort = t.addSortNode {
                inputNode = NodeReference(group.id)
                // total exists only in the group by's output, so this sort resolves only if the
                // group node's fields reach it.
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("total")))
            }
            val dest = t.addDestinationNode {
                inputNode = NodeReference(sort.id)
                connection = Connection.localFileConnection
                // The file name is given without an extension. The compiled destination node is
                // expected to carry report.csv.
                buildDestinationFile { destinationFile = "report" }
                separator = ","
                escapeSymbol = "\\"
            }
            ids = listOf(src.id, filter.id, group.id, sort.id, dest.id)
        }
        // Destructuring takes the five ids in the order they were listed.
        val (src, filter, group, sort, dest) = ids

        // errors is keyed by node id. An empty map means no node in the chain got an error.
        assertEquals(emptyMap(), compiled.highlighters.errors)
        assertIs<DeclaredEditableSourceNode>(compiled.nodeById(src))
        assertIs<DeclaredFilterNode>(compiled.nodeById(filter))
        assertIs<DeclaredGroupByNode>(compiled.nodeById(group))
        assertIs<DeclaredSortNode>(compiled.nodeById(sort))
        assertEquals("report.csv", assertIs<DeclaredFileDestinationNode>(compiled.nodeById(dest)).destinationFile)
        val sourceFields = listOf("city" to PrimitiveType.String, "amount" to PrimitiveType.Integer)
        assertEquals(sourceFields, compiled.fields(src))
        // The filter passes both source fields through unchanged; only the group by changes the
        // schema.
        assertEquals(sourceFields, compiled.fields(filter))
        assertEquals(listOf("city" to PrimitiveType.String, "total" to PrimitiveType.Integer), compiled.fields(group))
        // Sort and destination both pass the group's two fields through unchanged.
        assertEquals(compiled.fields(group), compiled.fields(sort))
        assertEquals(compiled.fields(group), compiled.fields(dest))
        // Each node depends only on the node before it, and the source depends on nothing.
        assertEquals(listOf(emptyList(), listOf(src), listOf(filter), listOf(group), listOf(sort)), ids.map { compiled.inputs(it) })
        // orderedNodes must follow the dependency chain. In this flow that chain is also the
        // insertion order.
        assertEquals(ids, compiled.orderedNodes.map { it.id })
    }

    @Test
    fun `a descending pivot lists its value fields in descending order and a descending sort compiles clean`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.source()
            // The pivot reads the source directly, as does the sort below, so the two nodes are
            // checked independently of each other.
            val pivot = t.addPivotNode {
                inputNode = NodeReference(src.id)
                kind = PivotKind.ValuesAreColumns
                // The city values become columns, ordered by city DESC rather than in the order
                // they are listed.
                valuesAsColumns = ColumnValues(
                    ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("city"), SortKind.DESC),
                    listOf("\"Oslo\"", "\"Rome\"", "\"Bern\"").map { ElementFactory.createValueExpression(it) },
                )
                aggregations = listOf(ElementFactory.createAggregationType(
                    ElementFactory.createAggregationInvocation(ElementFactory.createColumnReferenceExpression("amount"), AggregationKind.Sum),
                ))
            }
            val sort = t.addSortNode {
                inputNode = NodeReference(src.id)
                // A DESC sort on the Integer amount column. The test expects neither errors nor
                // warnings for it.
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("amount"), SortKind.DESC))
            }
            ids = listOf(pivot.id, sort.id)
        }
        val (pivot, sort) = ids
        assertEquals(emptyMap(), compiled.highlighters.errors)
        // Descending text order puts R before O before B, which gives Rome, Oslo, Bern rather than
        // the listed Oslo, Rome, Bern.
        assertEquals(listOf("Rome", "Oslo", "Bern"), compiled.fields(pivot).map { it.first })
        assertEquals(emptyList(), compiled.warningClasses(sort))
        assertIs<DeclaredSortNode>(compiled.nodeById(sort))
    }

    @Test
    fun `a date condition of the filter form compares the column with the date it names, a text one keeps its quotes`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.addEditableSourceNode { columns = 1; schema = listOf(FieldDeclaration("d", PrimitiveType.Date)) }
            ids = listOf(t.addFilterNode {
                inputNode = NodeReference(src.id)
                // Built through the form, not as a custom formula, so the expression text is
                // generated from the DateTimeIs element on d.
                filter = FilterIntrospection.defaultValue.copy(
                    formula = FilterFormula(ElementFactory.createFilterElement(ElementFactory.createColumnReferenceExpression("d"), FilterKind.DateTimeIs, "2024-03-15"), emptyList()),
                )
            }.id, t.addIfThenElseNode {
                inputNode = NodeReference(src.id)
                // One condition: d After the given date yields 1, and any other row yields the
                // defaultResult 0. The new column late is expected to be Integer.
                conditions = listOf(ElementFactory.createCondition(
                    ElementFactory.createSingleFilter(FilterFunctionCall(ElementFactory.createColumnReferenceExpression("d"), FilterKind.After, "2024-03-15")),
                    ElementFactory.createValueExpression("1"),
                ))
                defaultResult = ElementFactory.createValueExpression("0")
                newColumn = ElementFactory.createNewColumn("late")
            }.id, t.addFilterNode {
                // This third node reads from a second editable source added here, because it needs
                // the city column, which the Date-only source lacks.
                inputNode = NodeReference(t.source().id)
                filter = FilterIntrospection.defaultValue.copy(
                    formula = FilterFormula(ElementFactory.createFilterElement(ElementFactory.createColumnReferenceExpression("city"), FilterKind.StringIs, "O\"Hare \\ 2"), emptyList()),
                )
            }.id)
        }
        // parsedExpression is nullable, and the !! makes the test fail if the generated text did
        // not parse.
        val parsed = assertIs<DeclaredFilterNode>(compiled.nodeById(ids[0])).filterExpression.parsedExpression!!
        // exprTypes maps each parsed subexpression to its type, and the root must be Boolean.
        assertEquals(PrimitiveType.Boolean, parsed.exprTypes[parsed.expression])
        // The date text is expected to become a DateFromParts call rather than a plain string
        // comparison. The assertion message prints the whole expression when it is missing.
        assertTrue("DateFromParts" in parsed.expression.toString(), parsed.expression.toString())
        // the if-then-else compiles its condition from the text the form writes
        assertEquals(emptyList(), compiled.errorClasses(ids[1]))
        // late is appended after d, and the integer results 1 and 0 give it Integer type.
        assertEquals(listOf("d" to PrimitiveType.Date, "late" to PrimitiveType.Integer), compiled.fields(ids[1]))
        // the expression text the form writes reads back as the condition it compiles to
        val filterExpression = assertIs<DeclaredFilterNode>(compiled.nodeById(ids[2])).filterExpression
        // The quote is written as \" and the backslash as \\, and false is passed as the third
        // argument.
        assertEquals("""CompareString(city, "O\"Hare \\ 2", false)""", filterExpression.rawExpression)
        assertEquals(filterExpression.rawExpression, filterExpression.parsedExpression!!.expression.toString())
    }

    @Test
    fun `unknown column, missing input, a malformed number and a filter left in DoNothing are reported on their node`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.source()
            // Sorts on nosuch, a column the source does not have.
            val unknownColumn = t.addSortNode {
                inputNode = NodeReference(src.id)
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("nosuch")))
            }
            val missingInput = t.addFilterNode {
                // An input id that matches no node in the flow.
                inputNode = NodeReference(NodeId("ghost"))
                customFilter("true")
            }
            val doNothing = t.addFilterNode {
                inputNode = NodeReference(src.id)
                // DoNothing mode with a valid formula. This node should get only a warning.
                mode = FilterMode.DoNothing
                customFilter("amount > 1")
            }
            val badNumber = t.addFilterNode {
                inputNode = NodeReference(src.id)
                // A form-built GT condition on the Integer amount column, with a constant that is
                // not a number.
                filter = FilterIntrospection.defaultValue.copy(
                    formula = FilterFormula(ElementFactory.createFilterElement(ElementFactory.createColumnReferenceExpression("amount"), FilterKind.GT, "abc"), emptyList()),
                )
            }
            ids = listOf(src.id, unknownColumn.id, missingInput.id, doNothing.id, badNumber.id)
        }
        // Only the first four ids are destructured, so the fifth, the bad-number filter, is read
        // as ids[4].
        val (src, unknownColumn, missingInput, doNothing) = ids

        // Exactly these three nodes have error entries. The source has none, and neither does the
        // DoNothing filter, whose warning sits in the separate warnings map.
        assertEquals(setOf(unknownColumn, missingInput, ids[4]), compiled.highlighters.errors.keys)
        // a number condition on a number column still has its constant checked
        assertEquals(listOf(NumberConstantExpected::class), compiled.errorClasses(ids[4]))
        assertTrue(compiled.nodeById(unknownColumn).hasErrors)
        assertEquals(listOf(UnknownColumnError::class), compiled.errorClasses(unknownColumn))
        // the unsorted column still passes through
        assertEquals(compiled.fields(src), compiled.fields(unknownColumn))
        assertEquals(listOf(ReferencedNodeNotFoundError::class), compiled.errorClasses(missingInput))
        // an unresolved input is kept as the empty reference
        assertEquals(listOf(NodeId.empty), compiled.inputs(missingInput))
        // With no resolved input, the node provides no fields at all.
        assertEquals(emptyList(), compiled.fields(missingInput))
        assertEquals(listOf(ChooseFilterModeWarning::class), compiled.warningClasses(doNothing))
        val warned = compiled.nodeById(doNothing)
        // A warning alone does not set hasErrors, and the node still passes the source's fields
        // through.
        assertTrue(warned.hasWarnings && !warned.hasErrors)
        assertEquals(compiled.fields(src), compiled.fields(doNothing))
    }

    @Test
    fun `switching a magic column between its manual fields and the prompted schema changes its hash`() {
        // Built by hand instead of through compileFlow, because two declarations are compared: the
        // first one committed, and a second committed on top of it.
        val empty = ElementFactory.createGraphDeclaration()
        lateinit var node: MagicColumnNode
        val graph = manager.commitChangeSet(empty, manager.transactionWithChangeSet(empty) { t ->
            val src = t.source()
            // The added node is kept so the second transaction can modify it by reference.
            node = t.addMagicColumnNode {
                inputNode = NodeReference(src.id)
                // Structured output with one manual field, country of type String, plus a prompted
                // schema whose text is {}.
                requestDescriptor = requestDescriptor.copy(structuredOutput = AIStructuredOutputDescriptor(
                    listOf(AIFieldDeclaration("country", PrimitiveType.String)), AIPromptedSchemaDescriptor(schema = "{}"),
                ))
            }
        })
        // The second transaction is opened and committed on the committed graph, not on the empty
        // one.
        val switched = manager.commitChangeSet(graph, manager.transactionWithChangeSet(graph) { t ->
            t.modifyMagicColumnNode(node) {
                // Only manualFieldsUsed changes, to false. The manual field list and the prompted
                // schema stay as they were.
                requestDescriptor = requestDescriptor.copy(structuredOutput = requestDescriptor.structuredOutput.copy(manualFieldsUsed = false))
            }
            // applyAllNodes is called in the same transaction before its change set is committed,
            // as sourceFlow in the lifecycle tests also does.
            t.applyAllNodes()
        })
        // Compiles through SampleFlows.compile rather than compileFlow, and looks up the same node
        // id in each compiled graph.
        fun hash(g: GraphDeclaration) = SampleFlows.compile(g).nodeById(node.id).hashId
        assertNotEquals(hash(graph), hash(switched))
    }

    @Test
    fun `both nodes of a cycle get an error and the cycle is named`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val first = t.addFilterNode { customFilter("true") }
            val second = t.addFilterNode {
                inputNode = NodeReference(first.id)
                customFilter("true")
            }
            // Pointing first at second closes a two-node cycle.
            t.modifyFilterNode(first) { inputNode = NodeReference(second.id) }
            ids = listOf(first.id, second.id)
        }
        // Both nodes of the cycle, and only they, have error entries.
        assertEquals(ids.toSet(), compiled.highlighters.errors.keys)
        // the node compiled first cannot see its not yet compiled input; the other one names the cycle
        val classes = ids.map { compiled.errorClasses(it).single() }.toSet()
        assertEquals(setOf(CyclicDependenciesError::class, ReferencedNodeNotFoundError::class), classes)
    }

    @Test
    fun `a node that throws while compiling becomes an error node and the rest still compiles`() {
        lateinit var ids: List<NodeId>
        val compiled = compileFlow { t ->
            val src = t.source()
            val dataset = t.addDestinationNode {
                inputNode = NodeReference(src.id)
                // A destination on a Dataset connector named ds, with no file or table set. In
                // this setup it is expected to fail while compiling.
                connection = ElementFactory.createConnection(ElementFactory.createConnectorId("ds"), ConnectorType.Dataset)
            }
            val sort = t.addSortNode {
                inputNode = NodeReference(src.id)
                orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("city")))
            }
            ids = listOf(src.id, dataset.id, sort.id)
        }
        val (src, dataset, sort) = ids
        val errorNode = compiled.nodeById(dataset)
        // The failing node is replaced by a DeclaredErrorNode instead of stopping the whole
        // compile.
        assertIs<DeclaredErrorNode>(errorNode)
        assertTrue(errorNode.hasErrors)
        assertEquals(emptyList(), errorNode.providedFields)
        // The error node keeps no dependency, so it no longer links to src.
        assertEquals(emptyList(), errorNode.dependsOn.toList())
        // The error node still counts, so all three nodes are present.
        assertEquals(3, compiled.nodesSize())
        assertEquals(compiled.fields(src), compiled.fields(sort))
        // The sort, compiled in the same run on the same source, has no errors and keeps the
        // source's fields.
        assertTrue(!compiled.nodeById(sort).hasErrors)
    }
}
