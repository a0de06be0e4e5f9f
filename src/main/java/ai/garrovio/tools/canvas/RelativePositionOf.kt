/*
 * Sorts the node into one of three column bands and one of three row bands, then maps the pair to
 * a RelativePosition.
 */
package ai.garrovio.tools.canvas

/**
 * Classifies a node at [position] with the padded box [boundingBox] against a container whose
 * collapsed box is [source] and expanded box is [dest] (both sharing the top-left corner).
 */
fun relativePositionOf(position: XYPosition, boundingBox: Box, source: Box, dest: Box): RelativePosition {
    // The Outside test uses position, while the bands below use the start of boundingBox.
    if (position.x < source.startX || position.y < source.startY) return RelativePosition.Outside
    val column = band(boundingBox.startX, source.endX, dest.endX)
    val row = band(boundingBox.startY, source.endY, dest.endY)
    // For example, source Box(0, 0, 100, 100), dest Box(0, 0, 300, 200) and a box starting at
    // (150, 50) give column 1 and row 0, so Area2. The else branch is column 0, row 2.
    return when (column to row) {
        0 to 0 -> RelativePosition.Area1
        1 to 0 -> RelativePosition.Area2
        1 to 1 -> RelativePosition.Area3
        0 to 1 -> RelativePosition.Area4
        2 to 0 -> RelativePosition.Area5
        2 to 1 -> RelativePosition.Area6
        2 to 2 -> RelativePosition.Area7
        1 to 2 -> RelativePosition.Area8
        else -> RelativePosition.Area9
    }
}

private fun band(start: Int, collapsedEnd: Int, expandedEnd: Int): Int = when {
    start < collapsedEnd -> 0
    start < expandedEnd -> 1
    else -> 2
}
