package ai.garrovio.expressions.parser.domain.json

import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType

/**
 * A parsed JSON path: from the root `$`, each element a field name (`.name`, `['name']`), an array
 * index (`[0]`) or every element (`[*]`, `.*`).
 */
data class JsonPath(val elements: List<Element>) {
    sealed interface Element

    data class Field(val name: String) : Element

    data class Index(val index: Int) : Element

    data object AllElements : Element

    /** The last field name on the path, null for the root or a path ending in indexes only. */
    val lastFieldName: String? get() = elements.filterIsInstance<Field>().lastOrNull()?.name

    /**
     * The type the path selects in a value of [root], null when it does not exist there. A `[*]`
     * makes the rest apply to every element, so the result is an array.
     */
    fun resolveType(root: FieldType?, from: Int = 0): FieldType? {
        var type = root ?: return null
        for (i in from until elements.size) {
            type = when (val e = elements[i]) {
                is Field -> (type as? ObjectType)?.fields?.firstOrNull { it.name == e.name }?.type
                is Index -> (type as? ArrayType)?.elementType
                AllElements -> return (type as? ArrayType)?.let { a -> resolveType(a.elementType, i + 1)?.let { ArrayType(it) } }
            } ?: return null
        }
        return type
    }

    override fun toString(): String = elements.joinToString("", "$") {
        when (it) {
            is Field -> if (it.name.matches(plainName)) ".${it.name}" else "['${it.name.replace("'", "\\'")}']"
            is Index -> "[${it.index}]"
            AllElements -> "[*]"
        }
    }

    companion object {
        private val plainName = Regex("[A-Za-z_][A-Za-z0-9_]*")

        /** Parses [text]; throws [IllegalArgumentException] with the position of the first error. */
        fun parse(text: String): JsonPath {
            val s = text.trim()
            require(s.startsWith("$")) { "JSON path must start with '$'" }
            val out = ArrayList<Element>()
            var i = 1
            fun fail(msg: String): Nothing = throw IllegalArgumentException("$msg at position ${i + 1}")
            while (i < s.length) {
                when (s[i]) {
                    '.' -> {
                        i++
                        if (i < s.length && s[i] == '*') { out += AllElements; i++; continue }
                        val start = i
                        while (i < s.length && s[i] != '.' && s[i] != '[') i++
                        if (i == start) fail("Field name expected")
                        out += Field(s.substring(start, i))
                    }
                    '[' -> {
                        i++
                        when {
                            i < s.length && (s[i] == '\'' || s[i] == '"') -> {
                                val quote = s[i++]
                                val sb = StringBuilder()
                                while (i < s.length && s[i] != quote) {
                                    if (s[i] == '\\' && i + 1 < s.length) i++
                                    sb.append(s[i++])
                                }
                                if (i >= s.length) fail("Unterminated name")
                                i++
                                out += Field(sb.toString())
                            }
                            i < s.length && s[i] == '*' -> { i++; out += AllElements }
                            else -> {
                                val start = i
                                while (i < s.length && (s[i].isDigit() || s[i] == '-' && i == start)) i++
                                out += Index(s.substring(start, i).toIntOrNull() ?: fail("Index expected"))
                            }
                        }
                        if (i >= s.length || s[i] != ']') fail("']' expected")
                        i++
                    }
                    else -> fail("'.' or '[' expected")
                }
            }
            return JsonPath(out)
        }
    }
}
