/*
 * Edits a PatternType through two delegated properties, then rebuilds it from the values stored
 * under their names.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class PatternTypeBuilder(type: PatternType) :
        ElementBuilder<PatternType>(type, PatternTypeIntrospection) {

    var patternString: String by TPropertyDelegate()
    var isRegex: Boolean by TPropertyDelegate()

    /**
     * With no changes, the same baseElement instance is returned; otherwise the "patternString"
     * and "isRegex" keys must match the delegated property names above.
     */
    override fun build(): PatternType =
            if (this.hasChanges())
                    PatternType(
                            patternString = this.getValue("patternString"),
                            isRegex = this.getValue("isRegex")
                    )
            else baseElement
}
