/*
 * Exposes the NoteColor introspection as a singleton data object whose default value is
 * NoteColor.Orange.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.graph.NoteColor

public data object NoteColorIntrospection : PrimitiveTypeIntrospection<NoteColor> {
    override val defaultValue: NoteColor = NoteColor.Orange
}
