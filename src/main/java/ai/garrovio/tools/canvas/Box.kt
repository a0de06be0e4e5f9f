/*
 * Immutable integer rectangle for canvas layout, with derived width and height, union, edge-wise
 * shifting, overlap checks and conversion to Rect. For example, getBounds of Box(0, 0, 10, 10) and
 * Box(5, -5, 20, 8) is Box(0, -5, 20, 10).
 */
package ai.garrovio.tools.canvas

import kotlin.math.max
import kotlin.math.min

/**
 * A rectangle given by its two corners: start (top-left) and end (bottom-right), end exclusive.
 */
data class Box(val startX: Int, val startY: Int, val endX: Int, val endY: Int) {
    val width: Int get() = endX - startX

    val height: Int get() = endY - startY

    /**
     * The smallest box holding both boxes.
     */
    fun getBounds(other: Box): Box = Box(
        min(startX, other.startX),
        min(startY, other.startY),
        max(endX, other.endX),
        max(endY, other.endY),
    )

    /**
     * Shifts each edge by the matching edge of [offsets], e.g. Box(-24, -48, 24, 24) grows the box.
     */
    fun move(offsets: Box): Box =
        Box(startX + offsets.startX, startY + offsets.startY, endX + offsets.endX, endY + offsets.endY)

    /**
     * Strict comparisons make the ends exclusive: Box(0, 0, 10, 10) and Box(10, 0, 20, 10) share
     * an edge but do not intersect.
     */
    fun intersects(other: Box): Boolean =
        startX < other.endX && other.startX < endX && startY < other.endY && other.startY < endY

    /**
     * Reverses Rect.toBox: Box(10, 20, 40, 60) becomes Rect(10, 20, 30, 40).
     */
    fun toRect(): Rect = Rect(startX, startY, width, height)
}
