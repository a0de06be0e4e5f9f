/*
 * Lets callers edit a DictionaryType through properties backed by the base builder and then
 * produce the result with build.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class DictionaryTypeBuilder(type: DictionaryType): ElementBuilder<DictionaryType>(type, DictionaryTypeIntrospection) {

    var columns: List<ColumnReferenceExpression> by TPropertyDelegate()

    var mapping: List<DictionaryEntryType> by TPropertyDelegate()

    var isUpToDate: Boolean by TPropertyDelegate()

    /**
     * If no property was changed, build returns baseElement as it is and creates no new
     * DictionaryType.
     */
    override fun build(): DictionaryType {
        return if(hasChanges())
            DictionaryType(
                columns,
                mapping,
                isUpToDate
            )
        else baseElement
    }
}
