/*
 * Checks pattern text by compiling it with Kotlin's Regex and discarding the compiled result.
 */
package ai.garrovio.tools.tools

import java.util.regex.PatternSyntaxException

object RegexChecker {
    /**
     * True when [regex] is a valid regular expression.
     */
    fun check(regex: String): Boolean = try {
        Regex(regex)
        true
    } catch (e: PatternSyntaxException) {
        false
    }
}
