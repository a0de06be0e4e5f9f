/*
 * Holds one formatter entry: a required value, an array of options, and optional title,
 * placeholder and empty-content texts. equals and hashCode are written out so that the options
 * array is compared and hashed by content instead of by reference. Two items with equal strings
 * and same-content option arrays are therefore equal.
 */
package ai.garrovio.graph.utils

data class FormatterItem(
    val title: String? = null,
    val value: String,
    val options: Array<String>,
    val placeholder: String? = null,
    val emptyContent: String? = null,
) {
    /**
     * Takes the value first and maps valueAtText to title, editTextPlaceholder to placeholder and
     * noSearchedOptionsFound to emptyContent. Given only expression and options, it leaves those
     * three fields null.
     */
    constructor(
        expression: String, options: Array<String>, valueAtText: String? = null,
        editTextPlaceholder: String? = null, noSearchedOptionsFound: String? = null,
    ) : this(valueAtText, expression, options, editTextPlaceholder, noSearchedOptionsFound)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FormatterItem

        if (title != other.title) return false
        if (value != other.value) return false
        if (placeholder != other.placeholder) return false
        if (emptyContent != other.emptyContent) return false
        if (!options.contentEquals(other.options)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + value.hashCode()
        result = 31 * result + options.contentHashCode()
        result = 31 * result + (placeholder?.hashCode() ?: 0)
        result = 31 * result + (emptyContent?.hashCode() ?: 0)
        return result
    }
}
