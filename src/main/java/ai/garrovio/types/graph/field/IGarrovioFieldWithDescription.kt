/*
 * A column that also carries an optional description text.
 */
package ai.garrovio.types.graph.field

interface IGarrovioFieldWithDescription : IGarrovioField {
    val description: String?
}
