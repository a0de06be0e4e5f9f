package ai.garrovio.graph.utils

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Reformat values in a column to the specified type.
 * For number column it:
 * - removes whitespace and the thousands separator;
 * - replaces the guessed decimal separator with a dot;
 * - keeps values with non-numeric characters unchanged.
 *
 * @param column column as list of strings
 * @param type type of the column
 *
 * @return column with reformatted values
 */
fun reformatValuesInColumn(column: List<String?>, type: FieldType): List<String?> =
    if (type == PrimitiveType.Integer || type == PrimitiveType.Float) {
        reformatNumberColumn(column)
    } else {
        column
    }

/**
 * Reformat number column.
 *
 * @param column column as list of strings
 *
 * @return column with reformatted values
 */
private fun reformatNumberColumn(column: List<String?>): List<String?> {
    // The separator is guessed once for the whole column, so every value is normalised the same
    // way.
    val separator = guessDecimalSeparator(column)

    return column.map { value ->
        if (value == null) return@map null

        // A minus sign or any letter counts as not allowed, so such values are returned unchanged.
        val containsInvalidChars: Boolean = value.any { !isAllowedInNumber(it) }
        val invalidUseOfSeparators: Boolean =
            value.count { it == '.' } > 1 && value.count { it == ',' } > 1

        if (containsInvalidChars || invalidUseOfSeparators) {
            value
        } else {
            // With separator ',', "1 234,5" becomes "1234.5": whitespace and the other separator
            // are dropped.
            value.filter { it.isDigit() || it == separator }.replace(separator, '.')
        }
    }
}

/**
 * Guess decimal separator in the column.
 *
 * @param column column as list of strings
 *
 * @return decimal separator
 */
private fun guessDecimalSeparator(column: List<String?>): Char {
    val usedSeparators: List<Char?> = column
        .filterNotNull()
        .map { value: String ->
            val dotsCount = value.count { it == '.' }
            val commasCount = value.count { it == ',' }

            val dotIndex = value.indexOf('.')
            val commaIndex = value.indexOf(',')

            val valid = value.all { isAllowedInNumber(it) }

            when {
                !valid -> null
                dotsCount == 0 && commasCount == 0 -> null
                dotsCount > 1 && commasCount > 1 -> null
                dotsCount > 1 -> ','
                commasCount > 1 -> '.'
                // When each is used once, the later one is the decimal separator, so "1,234.5"
                // votes '.'.
                dotsCount == 1 && commasCount == 1 -> if (dotIndex > commaIndex) '.' else ','
                // A lone separator followed by 3 or 4 characters may group thousands, so it casts
                // no vote; "1.5" votes '.'.
                dotIndex != -1 && (value.length - dotIndex - 1) !in 3..4 -> '.'
                commaIndex != -1 && (value.length - commaIndex - 1) !in 3..4 -> ','
                else -> null
            }
        }

    val commas = usedSeparators.count { it == ',' }
    val dots = usedSeparators.count { it == '.' }

    // Ties, including a column with no votes, fall back to '.'.
    return if (commas > dots) ',' else '.'
}

private fun isAllowedInNumber(char: Char): Boolean =
    char.isDigit() || char.isWhitespace() || char == ',' || char == '.'
