/*
 * Checks that the dependency-injection modules build a working GraphManager. The di helper imports
 * the given modules and adds a singleton FunctionTable, exposed also as
 * FunctionDeclarationProvider. That lets the first test check with assertSame that the manager,
 * the CommitContext and the element factory share the same instances. The first test then builds,
 * commits and compiles a flow with the injected manager, and commits the changes compilation
 * produces. The second test expects that the production and test flow-settings modules cannot be
 * imported together.
 */
package ai.garrovio.graph

import ai.garrovio.core.api.database.DatabaseMetaStore
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.enrichment.EnrichmentCompilerImpl
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.builders.addEditableSourceNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.builders.addSliceFieldsNode
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.dimodules.graphManagerModule
import ai.garrovio.graph.dimodules.prodFlowSettingsModule
import ai.garrovio.graph.dimodules.testFlowSettingsModule
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.utils.InitialCreatedOptions
import ai.garrovio.types.graph.settings.flow.DefaultFlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettings
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class DiModulesTest {
    /**
     * Both bindings resolve to the single FunctionTable instance, so any component that asks for a
     * FunctionDeclarationProvider receives the same object as the manager.
     */
    private fun di(vararg modules: DI.Module) = DI {
        modules.forEach { import(it) }
        bind<FunctionTable>() with singleton { FunctionTable() }
        bind<FunctionDeclarationProvider>() with singleton { instance<FunctionTable>() }
    }

    @Test
    fun `the modules give a GraphManager that builds and compiles a flow`() {
        val di = di(graphManagerModule, prodFlowSettingsModule).direct
        val gm = di.instance<GraphManager>()
        // A second lookup returns the same object, so the manager is bound as a singleton.
        assertSame(gm, di.instance<GraphManager>())
        assertSame(di.instance<FunctionTable>(), gm.functionTable)
        assertSame(di.instance<FunctionTable>(), di.instance<CommitContext>().functionDeclarationProvider)
        assertSame(di.instance<DefaultFlowSettings>(), gm.elementFactory.defaultFlowSettings)
        val settings = di.instance<FlowSettings>()

        val empty = gm.elementFactory.createGraphDeclaration()
        // The source is initiated with no initial fields. The filter is initiated with "Column 1"
        // and then connected. Two slice nodes read the source; the second one is marked as a
        // draft.
        val cs = gm.transactionWithChangeSet(empty) { t ->
            val src = t.addEditableSourceNode { name = "src" }
            src.initiate(t, gm.elementFactory.emptyCompiledGraph, InitialCreatedOptions(emptySet()), gm.elementFactory)
            val f = t.addFilterNode { inputNode = NodeReference(src.id) }
            (f.initiate(t, gm.elementFactory.emptyCompiledGraph, InitialCreatedOptions(setOf("Column 1")), gm.elementFactory) as FilterNode)
                .afterConnect(t, gm.elementFactory.emptyCompiledGraph)
            t.addSliceFieldsNode { inputNode = NodeReference(src.id); name = "applied" }
            t.makeDraft(t.addSliceFieldsNode { inputNode = NodeReference(src.id); name = "draft" }.id)
        }
        val graph = gm.commitChangeSet(empty, cs)
        // Besides the compiled graph, this returns a change set of node updates found during
        // compilation, which is committed separately below.
        val (compiled, changes) = gm.compileAndUpdate(graph, settings, DatabaseMetaStore(), EnrichmentCompilerImpl(EnrichmentApiKeysStore()))
        // Every declared node, the draft included, appears in the compiled graph.
        assertEquals(graph.nodes.keys, compiled.nodes.keys)
        assertEquals(emptyMap(), compiled.highlighters.errors)
        val filter = compiled.nodes.values.single { it.declaration is FilterNode }
        // The filter passes on both of the source's columns, not only the "Column 1" it was
        // initiated with.
        assertEquals(listOf("Column 1", "Column 2"), filter.providedFields.map { it.name })
        // The compiled graph keeps the declaration's epoch and the exact settings object it was
        // given.
        assertEquals(graph.epoch, compiled.epoch)
        assertSame(settings, compiled.flowSettings)
        // compiling fills both slices with the input's columns; only the non-draft one is applied
        assertEquals(setOf("applied", "draft"), changes.modifiedNodes.map { it.node.name }.toSet())
        assertEquals(listOf("applied"), changes.appliedNodes.map { it.node.name })
        // Committing the change set writes the filled slices into a new declaration; the tests
        // that follow read the result from it.
        val updated = gm.commitChangeSet(graph, changes)
        val slices = updated.getNodesByType<SliceFieldsNode>().associateBy { it.name }
        assertEquals(listOf("Column 1", "Column 2"), slices.getValue("applied").projectedFieldsSlice.map { it.oldName })
        // After the commit the draft holds the same slice as the applied node, even though it was
        // not in appliedNodes. It is still marked as a draft.
        assertEquals(slices.getValue("applied").projectedFieldsSlice, slices.getValue("draft").projectedFieldsSlice)
        assertFalse(updated.isDraft(slices.getValue("applied").id))
        assertTrue(updated.isDraft(slices.getValue("draft").id))
    }

    @Test
    fun `the flow settings modules exclude each other`() {
        // Resolving fails when both settings modules are imported, so a container must use exactly
        // one of them.
        assertFails { di(graphManagerModule, prodFlowSettingsModule, testFlowSettingsModule).direct.instance<GraphManager>() }
    }
}
