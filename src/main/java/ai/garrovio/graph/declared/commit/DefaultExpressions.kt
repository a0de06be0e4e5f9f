/*
 * Holds prebuilt typed expressions that reference a DecimalSeparator enum member, used as default
 * values. Each one pairs the expression with the input types of its two references.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.introspection.kind.enums.DecimalSeparator
import ai.garrovio.expressions.language.main.QualifiedReferenceName
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.GarrovioExpression
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.types.graph.expression.EnumName
import ai.garrovio.types.graph.expression.EnumType

internal object DefaultExpressions {
    /**
     * Each default is built on first access and then reused.
     */
    val decimalSeparatorPeriod by lazy { buildDecimalSeparatorDefault(DecimalSeparator.PERIOD) }
    val decimalSeparatorComma by lazy { buildDecimalSeparatorDefault(DecimalSeparator.COMMA) }
    private fun buildDecimalSeparatorDefault(decimalSeparator: DecimalSeparator): TypedGarrovioExpression {

        // The name "DecimalSeparator" is 16 characters long, and 17 is one past that, so the
        // member reference starts one character after the enum name and its length is the member
        // name's length.
        val enumName = ReferenceName("DecimalSeparator", 0, 16)
        val enumValue = QualifiedReferenceName(enumName, decimalSeparator.name, 17, decimalSeparator.name.length, false)
        return TypedGarrovioExpression(
            expression = enumValue,
            inputTypes = mapOf(
                enumName to EnumName,
                enumValue to EnumType.DecimalSeparator
            )
        )
    }
}
