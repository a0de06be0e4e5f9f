package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.kind.enums.EscapeSymbolKind
import ai.garrovio.core.graph.introspection.kind.enums.SeparatorKind
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

fun mapSeparatorKindToValue(separatorKind: SeparatorKind): String {
    // Kinds other than these four fall back to StringTypeIntrospection.defaultValue instead of
    // failing.
    return when (separatorKind) {
        SeparatorKind.SPACE -> " "
        SeparatorKind.SEMICOLON -> ";"
        SeparatorKind.TAB -> "\t"
        SeparatorKind.COMMA -> ","
        else -> StringTypeIntrospection.defaultValue
    }
}

fun mapEscapeSymbolKindToValue(escapeSymbolKind: EscapeSymbolKind): String {
    // Without an else, a new EscapeSymbolKind constant fails compilation here until mapped. SLASH
    // yields a backslash.
    return when (escapeSymbolKind) {
        EscapeSymbolKind.SLASH -> "\\"
        EscapeSymbolKind.DOUBLE_QUOTE -> "\""
    }
}
