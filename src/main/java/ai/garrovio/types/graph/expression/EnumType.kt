/*
 * Each entry carries its allowed literals, and arrayValues copies them into a new array on every
 * read.
 */
package ai.garrovio.types.graph.expression

/** Enums usable in expressions (`EnumName.VALUE`), each with its allowed values; the first is the default. */
enum class EnumType(val values: List<String>) : ExpressionType {
    DecimalSeparator(listOf("PERIOD", "COMMA")),
    DateFormatTemplateOption(
        listOf("yyyy*MM*dd", "dd*MM*yyyy", "MM*dd*yyyy", "yyyy*dd*MM", "yyyyMMdd", "dd*MM*yy", "MM*dd*yy"),
    ),
    TimeFormatTemplateOption(
        listOf("HH:mm:ss", "HH:mm", "hh:mm:ss a", "hh:mm a", "HH:mm:ss.SSS", "HH:mm:ssTZ", "HH:mmTZ", "HH:mm:ss.SSSTZ"),
    ),
    /**
     * Built from the two entries above, which must stay declared before it: 7 dates times 8 times
     * give 56 values, starting with "yyyy*MM*dd HH:mm:ss".
     */
    DateTimeFormatTemplateOption(
        DateFormatTemplateOption.values.flatMap { date -> TimeFormatTemplateOption.values.map { "$date $it" } },
    );

    val arrayValues: Array<String> get() = values.toTypedArray()
}
