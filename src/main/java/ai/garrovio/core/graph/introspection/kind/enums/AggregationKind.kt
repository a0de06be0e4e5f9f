/*
 * Aggregation functions, each with a UI property bag marking which column kinds it fits. kinds
 * builds that bag.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property

/**
 * An aggregation function; the constant name is the name of the expression function (Sum, Count).
 * [uiProperties] tell which column types it fits (stringKind, numberKind, dateTimeKind, anyKind).
 */
enum class AggregationKind(val uiProperties: PropertiesBag) : HashedKind {
    /**
     * For example, kinds(number = true) sets numberKind to true and the other four kinds to false,
     * so Sum is offered only for number columns.
     */
    Sum(kinds(number = true)),
    Count(kinds(any = true)),
    None(kinds(any = true));
}

/**
 * Always sets all five keys, each false unless passed as true. It is internal, so FilterKind in
 * this module builds its bags the same way.
 */
internal fun kinds(any: Boolean = false, string: Boolean = false, number: Boolean = false, boolean: Boolean = false, dateTime: Boolean = false) =
    PropertiesBagMap(
        Property.anyKind to any, Property.stringKind to string, Property.numberKind to number,
        Property.booleanKind to boolean, Property.dateTimeKind to dateTime,
    )
