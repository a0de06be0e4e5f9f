/*
 * Holds a pattern that is either literal text or a regex, and compiles it to a string within a
 * CommitScope. compile opens one element scope for the isRegex flag, then a second for the pattern
 * text, using the introspection fields as scope keys. The returned string comes from that second
 * call. Regex text is checked with RegexChecker and replaced by ".*" when it fails.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.highlighter.RegexExpected
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import ai.garrovio.tools.tools.RegexChecker

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("PatternType")
data class PatternType(
        val patternString: String,
        val isRegex: Boolean
) : SupportsIntrospection, TypeKindProvider, CompilableDescriptor<String>{
    override val introspectionDescriptor get() = PatternTypeIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    override fun compile(
            commitScope: CommitScope,
            allowEmpty: Boolean
    ): String = with(commitScope) {
        elementScope(introspectionDescriptor.isRegex, currentResolveContext) { compileFlag(isRegex) }
        elementScope(introspectionDescriptor.patternString, currentResolveContext) {
            if (isRegex) compileRegex(patternString)
            else compileString(patternString)
        }
    }

    /**
     * The raw text goes through compileString before validation, whether or not it is valid; that
     * call's result is discarded, and run yields either the unchanged regex or the fallback.
     */
    private fun CommitScope.compileRegex(regex: String) = run {
        compileString(regex)
        if (!RegexChecker.check(regex)) {
            // Invalid regex: highlight it and fall back to matching anything
            this@compileRegex.addHighlighterToScope(RegexExpected(regex))
            ".*"
        } else regex
    }
}
