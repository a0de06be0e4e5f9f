/*
 * A width and height pair, serializable with kotlinx.serialization; Rect.size builds one.
 */
package ai.garrovio.tools.canvas

import kotlinx.serialization.Serializable

@Serializable
data class Size(val width: Int, val height: Int)
