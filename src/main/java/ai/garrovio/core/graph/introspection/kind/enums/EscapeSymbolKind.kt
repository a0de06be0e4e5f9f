/*
 * The escape character for a written CSV file. The default is the double quote.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** The escape character of a written CSV file. */
enum class EscapeSymbolKind : HashedKind {
    DOUBLE_QUOTE, SLASH;

    companion object {
        val default = DOUBLE_QUOTE
    }
}
