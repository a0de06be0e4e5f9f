package ai.garrovio.tools.canvas

import kotlinx.serialization.Serializable

/**
 * A resize of a UI node: the new absolute width and height, and the shift of its top-left corner
 * (non-zero when the node is resized from its top or left edge).
 */
@Serializable
data class ResizeDiff(
    val width: Int,
    val height: Int,
    val transformX: Int = 0,
    val transformY: Int = 0,
)
