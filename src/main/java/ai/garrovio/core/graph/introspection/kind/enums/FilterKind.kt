/*
 * Filter conditions, each tagged through kinds with the column kinds it fits. The companion groups
 * them by column kind and counts their arguments.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.core.graph.introspection.property.PropertiesBag

/** A filter condition on a column, with the column types it fits. */
enum class FilterKind(val uiProperties: PropertiesBag) : HashedKind {
    /**
     * Missing and NotMissing fit any column. They and the boolean checks belong to none of the
     * three kind sets below.
     */
    Missing(kinds(any = true)),
    NotMissing(kinds(any = true)),
    IsTrue(kinds(boolean = true)),
    IsFalse(kinds(boolean = true)),
    StringIs(kinds(string = true)),
    StringNotIs(kinds(string = true)),
    StartsWith(kinds(string = true)),
    EndsWith(kinds(string = true)),
    StringContains(kinds(string = true)),
    StringNotContains(kinds(string = true)),
    EQ(kinds(number = true)),
    NE(kinds(number = true)),
    GT(kinds(number = true)),
    LT(kinds(number = true)),
    GE(kinds(number = true)),
    LE(kinds(number = true)),
    Between(kinds(dateTime = true)),
    DateTimeIs(kinds(dateTime = true)),
    DateTimeNotIs(kinds(dateTime = true)),
    After(kinds(dateTime = true)),
    Before(kinds(dateTime = true));

    companion object {
        /**
         * Missing is the default condition, since it fits every column type.
         */
        val default = Missing
        val stringFilters = setOf(StringIs, StringNotIs, StartsWith, EndsWith, StringContains, StringNotContains)
        val numberFilters = setOf(EQ, NE, GT, LT, GE, LE)
        val datetimeFilters = setOf(Between, DateTimeIs, DateTimeNotIs, After, Before)
        /** Filters comparing with two values. */
        val twoArgFilters = setOf(Between)
    }
}
