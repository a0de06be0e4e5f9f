/*
 * Represents a string literal; toString escapes backslashes first so that the escapes added for
 * quotes are not doubled.
 */
package ai.garrovio.expressions.language.main

data class StringConst(val value: String, val start: Int = -1, val length: Int = -1) : ConstExpression {
    override fun toString(): String = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
