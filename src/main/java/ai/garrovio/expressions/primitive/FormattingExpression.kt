/*
 * Holds formatting text and a timezone index. timezoneIndexResolved maps any index outside
 * Formats.supportedTimezones to -1, for example -5, or 99 when there are fewer entries.
 */
package ai.garrovio.expressions.primitive

import ai.garrovio.tools.datetime.Formats
import kotlinx.serialization.Serializable

/**
 * A formatting option (an enum literal such as DateFormatTemplateOption.`yyyy*MM*dd`, or a custom
 * format) with the index of its timezone in [Formats.supportedTimezones], -1 for none.
 */
@Serializable
data class FormattingExpression(val expression: String = "", val timezoneIndex: Int = -1) {
    /** [timezoneIndex] when it points into the supported timezones, -1 otherwise. */
    fun timezoneIndexResolved(): Int = if (timezoneIndex in Formats.supportedTimezones.indices) timezoneIndex else -1

    /**
     * toString yields only the text and drops the timezone index.
     */
    override fun toString(): String = expression
}
