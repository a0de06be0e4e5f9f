/*
 * Contract for the date-time and sampling settings a flow uses, plus a default hash built from
 * those two.
 */
package ai.garrovio.types.graph.settings.flow

import ai.garrovio.types.graph.settings.DateTimeSettings
import ai.garrovio.types.graph.settings.SampleSettings
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** Settings a flow is compiled and run with. Serialized polymorphically. */
interface FlowSettings : ProvidesHashedId {
    fun dateTime(): DateTimeSettings

    fun sample(): SampleSettings

    /** Hashes the settings in effect, not how they were assembled. */
    override fun appendHash(builder: HashedIdBuilder) {
        // Date-time goes in first, then sampling, each through its data-class toString, so adding
        // a property to either class changes the hash.
        builder.appendHash(dateTime().toString())
        builder.appendHash(sample().toString())
    }
}
