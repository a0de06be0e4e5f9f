/*
 * Minimum column contract: a name and a FieldType, with the format and the id made optional
 * through default getters.
 */
package ai.garrovio.types.graph.field

import ai.garrovio.types.graph.expression.FieldType

/** A named, typed column. Serialized polymorphically (see the graph serializers module). */
interface IGarrovioField {
    val name: String
    val type: FieldType

    /** Display or parse format of the values (e.g. a date pattern), null when none. */
    val format: String? get() = null

    /** Column id, which survives renames; the name for fields that have none of their own. */
    val id: String get() = name
}
