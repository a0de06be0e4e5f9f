/*
 * Lists the CSV separators as hashed kinds, with COMMA as the default value.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** The separator of a written CSV file. */
enum class SeparatorKind : HashedKind {
    COMMA, SEMICOLON, TAB, SPACE;

    companion object {
        val default = COMMA
    }
}
