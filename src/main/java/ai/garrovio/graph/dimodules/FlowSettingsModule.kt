/*
 * Two Kodein modules build the same chain of singletons: DefaultFlowSettings, FlowSettingsImpl and
 * FlowSettingsManager, with constructor arguments resolved from the container by instance(). Both
 * modules are named "app/flowSettings", so a container loads one or the other. The production
 * module starts from empty defaults, and the test module starts from fixed date-time and sampling
 * values.
 */
package ai.garrovio.graph.dimodules

import ai.garrovio.tools.config.GarrovioConfig
import ai.garrovio.types.graph.settings.DateTimeSettings
import ai.garrovio.types.graph.settings.SampleSettings
import ai.garrovio.types.graph.settings.SamplingKind
import ai.garrovio.types.graph.settings.flow.DefaultFlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettingsImpl
import ai.garrovio.types.graph.settings.flow.FlowSettingsManager
import ai.garrovio.types.graph.settings.flow.UserFlowSettings
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val prodFlowSettingsModule =
    DI.Module(name = "app/flowSettings") {
        // Singleton scope gives all consumers in a container one shared defaults object.
        bind<DefaultFlowSettings>() with singleton {
            DefaultFlowSettings.empty
        }
        bind<ai.garrovio.types.graph.settings.flow.FlowSettings>() with singleton {
            FlowSettingsImpl(instance())
        }
        bind<FlowSettingsManager>() with singleton {
            // Only the first argument comes from the container, and user settings start as
            // UserFlowSettings.empty.
            FlowSettingsManager(instance(), UserFlowSettings.empty)
        }
    }

val testFlowSettingsModule =
    DI.Module("app/flowSettings") {
        bind<DefaultFlowSettings>() with singleton {
            val dateTime =
                DateTimeSettings(
                    zoneId = "UTC",
                )
            // The sample size is read from GarrovioConfig, so it follows the configured default
            // rather than a fixed test value.
            val sampling =
                SampleSettings(
                    kind = SamplingKind.FirstRows,
                    sampleSize = GarrovioConfig.sampling.defaultSampleSize,
                    limitColumnSize = 1_048576, // 1024*1024
                    justifyMaxColumnWidth = 0,
                    maxNbCharsTypes = 20,
                    nbSamplesTypes = 100,
                )

            DefaultFlowSettings(
                dateTime = dateTime,
                sampling = sampling,
            )
        }
        bind<FlowSettings>() with singleton {
            FlowSettingsImpl(instance())
        }
        bind<FlowSettingsManager>() with singleton {
            FlowSettingsManager(instance(), UserFlowSettings.empty)
        }
    }
