@file:JvmName("NodeSizes")

package ai.garrovio.tools.canvas

/**
 * Size of a plain node on the canvas.
 */
val DEFAULT_NODE_SIZE = Size(48, 48)

/**
 * Where the first node of an empty canvas goes.
 */
val INITIAL_NODE_POSITION = XYPosition(96, 96)
