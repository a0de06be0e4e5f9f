package ai.garrovio.tools.canvas

import kotlinx.serialization.Serializable

/**
 * A point on the canvas, in pixels.
 */
@Serializable
data class XYPosition(val x: Int, val y: Int)
