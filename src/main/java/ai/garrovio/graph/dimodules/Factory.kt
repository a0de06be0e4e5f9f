/*
 * Kodein module that pulls in the serializer bindings and registers lazily created singletons for
 * the element factory, commit context and graph manager, each getting its constructor arguments by
 * type from the same container.
 */
package ai.garrovio.graph.dimodules

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.functions.FunctionTable
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphManager
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.types.graph.settings.flow.DefaultFlowSettings
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val graphManagerModule = DI.Module(name = "graphManager") {

    import(graphSerializerModule)

    bind<ElementFactory>() with singleton {
        // Returns the shared ElementFactory value itself, so the first resolution sets
        // defaultFlowSettings on that single instance.
        ElementFactory.apply {
            defaultFlowSettings = instance()
        }
    }

    bind<CommitContext>() with singleton {
        CommitContext(instance())
    }

    bind<GraphManager>() with singleton {
        GraphManager(instance(), instance())
    }
}
