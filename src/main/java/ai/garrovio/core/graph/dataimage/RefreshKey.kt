/*
 * Wraps a string key. As an inline value class it is serialized as the bare string.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class RefreshKey(val key: String)
