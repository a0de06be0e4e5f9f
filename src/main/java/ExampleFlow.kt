/*
 * Runs one flow as a command-line program. It decodes the flow from the JSON file named by the
 * first argument, or builds a five-node example when no argument is given. It then compiles the
 * flow and prints each node's output fields and messages, followed by the flow itself as JSON.
 * Services come from a Kodein container and are resolved on first use through the `by` delegates.
 * The example is recorded in one graph transaction and committed onto the same empty declaration,
 * and each node takes its input by the id of the node built before it.
 */
@file:JvmName("ExampleFlowKt")

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphManager
import ai.garrovio.graph.builders.addDestinationNode
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addGroupByNode
import ai.garrovio.graph.builders.addSortNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.dimodules.graphManagerModule
import ai.garrovio.graph.dimodules.prodFlowSettingsModule
import ai.garrovio.graph.types.DestinationFileType
import ai.garrovio.graph.types.RowType
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.ConnectorId
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import java.io.File

/**
 * Example: builds (or reads from the JSON file named on the command line) a small flow, compiles it
 * and prints each node's output fields, errors and warnings, then the flow as JSON.
 */
fun main(args: Array<String>) {
    // The container imports the graph manager and production flow settings modules and adds the
    // two function bindings below.
    val di = DI {
        import(graphManagerModule)
        import(prodFlowSettingsModule)
        bind<FunctionTable>() with singleton { FunctionTable() }
        // FunctionDeclarationProvider resolves to the same FunctionTable singleton, so both types
        // share one table.
        bind<FunctionDeclarationProvider>() with singleton { instance<FunctionTable>() }
    }
    val graphManager by di.instance<GraphManager>()
    val flowSettings by di.instance<FlowSettings>()
    val json by di.instance<Json>()

    val flow = if (args.isNotEmpty()) {
        // Only the first argument is read. An unreadable file, or JSON that does not decode into a
        // GraphDeclaration, throws and ends the program.
        json.decodeFromString(GraphDeclaration.serializer(), File(args[0]).readText())
    } else {
        buildExampleFlow(graphManager)
    }

    // The metadata store is new and empty, so compiling sees no database connectors, catalogs or
    // tables.
    val compiled = graphManager.compile(flowSettings, DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()), flow)
    for (node in compiled.orderedNodes) {
        println("${node.declaration.introspectionDescriptor.typeId} '${node.declaration.name}'")
        node.providedFields.forEach { println("    ${it.name}: ${it.type}") }
        // Messages are looked up by node id, and a node with no entry prints only its fields.
        // Errors print before warnings.
        compiled.highlighters.nodes[node.id]?.let { highlighters ->
            (highlighters.errors + highlighters.warnings).forEach { println("    $it") }
        }
    }
    // Prints the declaration as it was read or built, not the compiled result.
    println(json.encodeToString(GraphDeclaration.serializer(), flow))
}

private fun buildExampleFlow(graphManager: GraphManager): GraphDeclaration {
    // The same empty declaration is the base of both the transaction and the commit, so the change
    // set is applied to the graph it was recorded against.
    val empty = ElementFactory.createGraphDeclaration()
    val changeSet = graphManager.transactionWithChangeSet(empty) { tx ->
        val sales = tx.addEditableSourceNode {
            name = "Sales"
            schema = listOf(FieldDeclaration("city", PrimitiveType.String), FieldDeclaration("amount", PrimitiveType.Integer))
            // Reads the schema set just above, so it must stay after it; here it gives 2 columns.
            columns = schema.size
            // Each pair becomes a row indexed 0 to 3. The city is wrapped in double quotes as
            // string literal text, while the amount stays bare number text: ("Paris", "120") gives
            // row 0 with "\"Paris\"" and "120".
            data = listOf("Paris" to "120", "Lyon" to "80", "Paris" to "45", "Nice" to "5").mapIndexed { i, (city, amount) ->
                RowType(i, listOf(PrimitiveValueExpression("\"$city\""), PrimitiveValueExpression(amount)))
            }
            // Set after data and taken from its size, giving 4 rows.
            rows = data.size
        }
        val bigSales = tx.addFilterNode {
            name = "Amount over 10"
            inputNode = NodeReference(sales.id)
            // A custom formula over the amount column. Of the amounts 120, 80, 45 and 5, only 5
            // fails amount > 10.
            filter = FilterIntrospection.defaultValue.copy(expression = ElementFactory.createBooleanExpression("amount > 10"), customFormula = true)
            mode = FilterMode.KeepFiltered
        }
        val byCity = tx.addGroupByNode {
            name = "Total by city"
            inputNode = NodeReference(bigSales.id)
            // Groups on the city column of the filter's output.
            groupBy = listOf(ElementFactory.createFieldToGroupBy(ElementFactory.createGroupByColumnReference(ElementFactory.createColumnReferenceExpression("city"))))
            // With Sum over amount, the three remaining rows give Paris 120 + 45 = 165 and Lyon
            // 80, under the new column name "total".
            aggregationColumns = listOf(
                ElementFactory.createAggregationExpression(
                    "total",
                    ElementFactory.createAggregationType(ElementFactory.createAggregationInvocation(ElementFactory.createColumnReferenceExpression("amount"), AggregationKind.Sum)),
                ),
            )
        }
        val sorted = tx.addSortNode {
            name = "Sorted"
            inputNode = NodeReference(byCity.id)
            // "total" exists only as the group-by's output column, so renaming it above breaks
            // this sort. Ascending order puts Lyon 80 before Paris 165.
            orderBy = listOf(ElementFactory.createFieldToSortBy(ElementFactory.createColumnReferenceExpression("total"), SortKind.ASC))
        }
        tx.addDestinationNode {
            name = "Totals file"
            inputNode = NodeReference(sorted.id)
            connection = Connection(ConnectorId("local"), ConnectorType.LocalFile)
            destinationFolder = "out"
            // The output is named "totals" with the CSV extension in the "out" folder, and values
            // are separated by commas.
            destinationFile = DestinationFileType("totals", ExtensionType.CSV)
            separator = ","
        }
    }
    // Returns the committed declaration, which main then compiles and prints.
    return graphManager.commitChangeSet(empty, changeSet)
}
