/*
 * Serializable top-left-plus-size rectangle that converts to and from Box.
 */
package ai.garrovio.tools.canvas

import kotlinx.serialization.Serializable

/**
 * A rectangle given by its top-left corner and its size.
 */
@Serializable
data class Rect(val x: Int, val y: Int, val width: Int, val height: Int) {
    val position: XYPosition get() = XYPosition(x, y)

    val size: Size get() = Size(width, height)

    /**
     * Rect(10, 20, 30, 40) becomes Box(10, 20, 40, 60).
     */
    fun toBox(): Box = Box(x, y, x + width, y + height)

    companion object {
        val emptyRect = Rect(0, 0, 0, 0)
    }
}
