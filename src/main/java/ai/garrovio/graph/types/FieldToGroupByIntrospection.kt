/*
 * Describes FieldToGroupBy to the introspection framework. Each field is registered with addField
 * together with the introspection object for its type. defaultValue is built from those field
 * introspections' own defaults, and createBuilder wraps an existing value in a
 * FieldToGroupByBuilder so it can be edited.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.graph.enums.introspection.SortKindIntrospection

object FieldToGroupByIntrospection : TypeIntrospectionBase<FieldToGroupBy>() {
    val sourceColumn: PropertyIntrospection<FieldToGroupBy, GroupByColumnReference> = addField(
        FieldToGroupBy::sourceColumn, GroupByColumnReferenceIntrospection, false
    )
    
    val sortKind: PropertyIntrospection<FieldToGroupBy, SortKind> = addField(
        FieldToGroupBy::sortKind, SortKindIntrospection, false
    )
    
    override val defaultValue: FieldToGroupBy = FieldToGroupBy(
        GroupByColumnReferenceIntrospection.defaultValue,
        SortKindIntrospection.defaultValue,
    )
    
    /**
     * The order follows the FieldToGroupBy constructor parameters, as defaultValue shows:
     * sourceColumn, then sortKind.
     */
    override val properties: List<PropertyIntrospection<FieldToGroupBy, Any>> = listOf(
        sourceColumn,
        sortKind,
    )
    
    override fun createBuilder(value: FieldToGroupBy): FieldToGroupByBuilder = FieldToGroupByBuilder(value)
}
