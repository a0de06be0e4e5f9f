/*
 * Enumerates the keys of PropertiesBag entries: display texts, selector and search hints, numeric
 * bounds, enum and boolean display options, and column-kind flags.
 */
package ai.garrovio.core.graph.introspection.property

/** Keys of a [PropertiesBag]: UI texts and hints of a property, a node or an enum constant. */
enum class Property {
    humanName, humanDescription, additionalName, groupName, placeholder, nodeTooltip, addControl,
    emptySelectorText, extendSelectorAllSelectText, minItemsForSearch, minValue, maxValue,
    enumOptions, booleanTypeViewKind, trueBooleanTypeText, falseBooleanTypeText,
    anyKind, stringKind, numberKind, booleanKind, dateTimeKind,
}
