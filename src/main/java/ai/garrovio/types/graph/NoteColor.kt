/*
 * The fixed set of colors a note can be shown in.
 */
package ai.garrovio.types.graph

import kotlinx.serialization.Serializable

@Serializable
enum class NoteColor { Orange, Yellow, Green, Blue, Purple, Gray }
