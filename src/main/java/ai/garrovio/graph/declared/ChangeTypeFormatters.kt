/*
 * Converts between the formatting settings saved for a column type change and the editable
 * formatter items built from them, in both directions. The methods ending in FormattingExpression
 * turn user choices into a FormattingExpression: either a quoted template option reference or a
 * raw custom pattern, plus a timezone index. The methods ending in Formatter read such an
 * expression back into FormatterItem, TimeFormatter, DateTimeFormatter or CustomDateTimeFormatter
 * values with option lists and placeholders. A trailing "TZ" in the expression text marks a
 * timezone; the formatter side strips it from the shown text and maps the index to a timezone
 * name.
 */
package ai.garrovio.graph.declared

import ai.garrovio.expressions.language.main.QualifiedReferenceName
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.expressions.resolve.EmptyResolveContext
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.utils.CustomDateTimeFormatter
import ai.garrovio.graph.utils.DateTimeFormatter
import ai.garrovio.graph.utils.FormatterItem
import ai.garrovio.graph.utils.TimeFormatter
import ai.garrovio.tools.datetime.Formats
import ai.garrovio.types.graph.expression.EnumType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Helpers for changing data types of columns
 */
@Suppress("SpellCheckingInspection")
object ChangeTypeFormatters {
    /**
     * Each default is the first entry of its enum's values.
     */
    private val defaultFloatSeparator = EnumType.DecimalSeparator.values.first()
    private val defaultDateTemplateOption = EnumType.DateFormatTemplateOption.values.first()
    private val defaultTimeTemplateOption = EnumType.TimeFormatTemplateOption.values.first()

    /**
     * Integer and Float always get a decimal separator expression, even when customFormatting is
     * true. For other types, custom formatting starts from an empty pattern. Types without a
     * template get an empty expression too.
     */
    fun defaultFormattingExpression(newType: FieldType, customFormatting: Boolean) = when (newType) {
        PrimitiveType.Integer, PrimitiveType.Float -> FormattingExpression("DecimalSeparator.${defaultFloatSeparator}")
        else -> FormattingExpression(if (customFormatting) "" else when (newType) {
            PrimitiveType.Date -> "DateFormatTemplateOption.`${defaultDateTemplateOption}`"
            PrimitiveType.Time -> "TimeFormatTemplateOption.`${defaultTimeTemplateOption}`"
            // Date and time defaults are joined by one space, which dateTimeFormatter later splits
            // on.
            PrimitiveType.DateTime -> "DateTimeFormatTemplateOption.`${defaultDateTemplateOption} ${defaultTimeTemplateOption}`"
            else -> ""
        })
    }

    /**
     * The expression is compiled against DecimalSeparator, so text that does not resolve to a
     * reference shows as an empty selection.
     */
    fun decimalFormatter(expression: String) = FormatterItem(
            valueAtText = "Decimal separator in the original column",
            expression = compileFormatterExpression(expression, EnumType.DecimalSeparator),
            options = EnumType.DecimalSeparator.arrayValues
    )

    fun decimalFormattingExpression(separator: String) = FormattingExpression("DecimalSeparator.$separator")

    fun dateFormatter(formattingExpression: FormattingExpression) = FormatterItem(
            valueAtText = "Specify the current format",
            expression = compileFormatterExpression(formattingExpression.expression, EnumType.DateFormatTemplateOption),
            options = EnumType.DateFormatTemplateOption.arrayValues,
            editTextPlaceholder = "Date format",
            noSearchedOptionsFound = "No formatters found"
    )

    /**
     * Custom patterns are shown as typed, without compiling, and there are no options to pick
     * from.
     */
    fun customDateFormatter(formattingExpression: FormattingExpression) = FormatterItem(
            valueAtText = "Specify the current format",
            expression = formattingExpression.expression,
            options = arrayOf(),
            editTextPlaceholder = "e.g., yyyy-MM-dd"
    )

    /**
     * A blank date falls back to the "yyyy*MM*dd" template; backticks keep the template's special
     * characters inside one reference name.
     */
    fun dateFormattingExpression(date: String) = FormattingExpression("DateFormatTemplateOption.`${date.ifBlank { "yyyy*MM*dd" }}`")

    fun customDateFormattingExpression(customDate: String) = FormattingExpression(customDate)

    /**
     * Index -1 stands for "No timezone". Any other index is read directly from
     * Formats.supportedTimezones.
     */
    private fun timezoneFormatter(timezoneIndex: Int) = FormatterItem(
            valueAtText = "Set timezone manually",
            expression = if (timezoneIndex == -1) "No timezone" else Formats.supportedTimezones[timezoneIndex],
            options = Formats.supportedTimezonesArray,
            editTextPlaceholder = "Select timezone (UTC by default)",
            noSearchedOptionsFound = "No timezones found"
    )

    /**
     * Inverse of timezoneFormatter. The binarySearch relies on Formats.supportedTimezones being
     * sorted.
     */
    private fun timezoneFormattingExpression(timezone: String) = if (timezone == "No timezone") -1 else Formats.supportedTimezones.binarySearch(timezone)

    /**
     * The time options offered exclude the "TZ" variants, because the timezone is chosen in its
     * own item and the suffix is added back from containsTZ.
     */
    private val nonTzTimeFormats by lazy {
        EnumType.TimeFormatTemplateOption.values
                .filterNot { it.endsWith("TZ") }
                .toTypedArray()
    }

    /**
     * The resolved option name loses its "TZ" suffix so that it matches an entry of
     * nonTzTimeFormats.
     */
    fun timeFormatter(formattingExpression: FormattingExpression) = TimeFormatter(
            time = FormatterItem(
                    valueAtText = "Specify the current format",
                    expression = compileFormatterExpression(formattingExpression.expression, EnumType.TimeFormatTemplateOption).removeSuffix("TZ"),
                    options = nonTzTimeFormats,
                    editTextPlaceholder = "Time format",
                    noSearchedOptionsFound = "No formatters found"
            ),
            timezone = timezoneFormatter(formattingExpression.timezoneIndexResolved())
    )

    /**
     * Same as timeFormatter, but the custom pattern is used verbatim apart from the stripped "TZ"
     * suffix.
     */
    fun customTimeFormatter(formattingExpression: FormattingExpression) = TimeFormatter(
            time = FormatterItem(
                    valueAtText = "Specify the current format",
                    expression = formattingExpression.expression.removeSuffix("TZ"),
                    options = arrayOf(),
                    editTextPlaceholder = "e.g., HH-ss"
            ),
            timezone = timezoneFormatter(formattingExpression.timezoneIndexResolved())
    )

    /**
     * The suffix is placed inside the backticks. For example, a blank time with containsTZ gives
     * TimeFormatTemplateOption.`HH:mm:ssTZ`.
     */
    fun timeFormattingExpression(time: String, timezone: String, containsTZ: Boolean) =
            FormattingExpression(
                    expression = "TimeFormatTemplateOption.`${time.ifBlank { "HH:mm:ss" }}${if (containsTZ) "TZ" else ""}`",
                    timezoneIndex = timezoneFormattingExpression(timezone)
            )

    /**
     * The "TZ" flag is appended straight to the custom pattern, so customTimeFormatter and
     * customDateTimeFormatter remove it again.
     */
    fun customTimeFormattingExpression(customTime: String, timezone: String, containsTZ: Boolean) =
            FormattingExpression(
                    expression = "$customTime${if (containsTZ) "TZ" else ""}",
                    timezoneIndex = timezoneFormattingExpression(timezone)
            )

    /**
     * The compiled name is split at its first space. For example, "yyyy*MM*dd HH:mm:ssTZ" gives
     * the date "yyyy*MM*dd" and the time "HH:mm:ss" (everything after the space, minus "TZ"). If
     * the name has no space, the time part is empty.
     */
    fun dateTimeFormatter(formattingExpression: FormattingExpression) = DateTimeFormatter(
            title = "Specify the current format",
            date = FormatterItem(
                    expression = compileFormatterExpression(formattingExpression.expression, EnumType.DateTimeFormatTemplateOption).takeWhile { it != ' ' },
                    options = EnumType.DateFormatTemplateOption.arrayValues,
                    editTextPlaceholder = "Date format",
                    noSearchedOptionsFound = "No formatters found"
            ),
            time = FormatterItem(
                    expression = compileFormatterExpression(formattingExpression.expression, EnumType.DateTimeFormatTemplateOption).dropWhile { it != ' ' }.drop(1).removeSuffix("TZ"),
                    options = nonTzTimeFormats,
                    editTextPlaceholder = "Time format",
                    noSearchedOptionsFound = "No formatters found"
            ),
            timezone = timezoneFormatter(formattingExpression.timezoneIndexResolved())
    )

    /**
     * The date and time stay one free-text pattern, so no split is done here, unlike
     * dateTimeFormatter.
     */
    fun customDateTimeFormatter(formattingExpression: FormattingExpression) = CustomDateTimeFormatter(
            FormatterItem(
                    valueAtText = "Specify the current format",
                    expression = formattingExpression.expression.removeSuffix("TZ"),
                    options = arrayOf(),
                    editTextPlaceholder = "e.g., yyyy-MM-dd HH-ss"
            ),
            timezoneFormatter(formattingExpression.timezoneIndexResolved())
    )

    /**
     * The date and time fall back separately when blank and are joined by one space, the same
     * format dateTimeFormatter splits.
     */
    fun dateTimeFormattingExpression(date: String, time: String, timezone: String, containsTZ: Boolean) =
            FormattingExpression(
                    expression = "DateTimeFormatTemplateOption.`${date.ifBlank { "yyyy*MM*dd" }} ${time.ifBlank { "HH:mm:ss" }}${if (containsTZ) "TZ" else ""}`",
                    timezoneIndex = timezoneFormattingExpression(timezone)
            )

    /**
     * Combined counterpart of customTimeFormattingExpression.
     */
    fun customDateTimeFormattingExpression(customDateTime: String, timezone: String, containsTZ: Boolean) =
            FormattingExpression(
                    expression = "$customDateTime${if (containsTZ) "TZ" else ""}",
                    timezoneIndex = timezoneFormattingExpression(timezone)
            )

    /**
     * Compiles the text in a resolve context scoped to the given enum type. The result is the name
     * only when the parsed expression is a QualifiedReferenceName. An expression that fails to
     * parse, or parses to anything else, gives an empty string instead of null.
     */
    private fun compileFormatterExpression(expression: String, enumType: EnumType) =
            EmptyResolveContext(ElementFactory.createFlowSettings())
                    .exprResolveContext(enumType)
                    .compileExpression(expression).parsedExpression?.expression.let { (it as? QualifiedReferenceName)?.name }
                    .orEmpty()
}
