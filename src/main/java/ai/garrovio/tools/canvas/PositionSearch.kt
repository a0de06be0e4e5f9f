/*
 * Scans grid positions in a fixed order and returns the first one whose node square overlaps none
 * of the given boxes. The two public methods only choose the direction. Each maps a step count
 * along the main axis and a side offset to a pixel position, and search feeds them the offsets and
 * tests each result with isFree.
 */
package ai.garrovio.tools.canvas

/**
 * Finds a free spot for a new node on a grid of [step] pixels, for a node of [nodeSize] pixels.
 * A spot is free when the node's box meets none of the given (already padded) bounding boxes.
 */
class PositionSearch(private val step: Int, private val nodeSize: Int) {

    /**
     * Searches to the right of [initialPosition], starting [initialRadius] grid steps away: each
     * column is tried at the start row, then alternately lower and higher rows.
     */
    fun findChildPosition(initialPosition: XYPosition, initialRadius: Int, boundingBoxes: Collection<Box>): XYPosition =
        search(boundingBoxes) { primary, secondary ->
            XYPosition(initialPosition.x + (initialRadius + primary) * step, initialPosition.y + secondary * step)
        }

    /**
     * Searches below [initialPosition], starting [initialRadius] grid steps away: each row is
     * tried at the start column, then alternately further right and left.
     */
    fun findSiblingPosition(initialPosition: XYPosition, initialRadius: Int, boundingBoxes: Collection<Box>): XYPosition =
        search(boundingBoxes) { primary, secondary ->
            XYPosition(initialPosition.x + secondary * step, initialPosition.y + (initialRadius + primary) * step)
        }

    private fun search(boundingBoxes: Collection<Box>, at: (Int, Int) -> XYPosition): XYPosition {
        for (primary in 0 until MAX_STEPS) {
            // There are nine side offsets per step, from -4 to 4, so at most 200 × 9 = 1800
            // positions are tried.
            for (offset in 0 until 2 * SIDE_STEPS + 1) {
                // 0, 1, -1, 2, -2, ...
                val secondary = if (offset % 2 == 1) (offset + 1) / 2 else -offset / 2
                // With step 24, radius 4 and start (96, 96), findChildPosition tries (192, 96),
                // (192, 120) and (192, 72), and so on, before moving on to x 216.
                val candidate = at(primary, secondary)
                if (isFree(candidate, boundingBoxes)) return candidate
            }
        }
        // When every candidate is taken, this returns the spot one step past the last step tried,
        // at side offset 0, without checking it.
        return at(MAX_STEPS, 0)
    }

    private fun isFree(position: XYPosition, boundingBoxes: Collection<Box>): Boolean {
        val box = Box(position.x, position.y, position.x + nodeSize, position.y + nodeSize)
        return boundingBoxes.none { it.intersects(box) }
    }

    private companion object {
        const val MAX_STEPS = 200
        const val SIDE_STEPS = 4
    }
}
