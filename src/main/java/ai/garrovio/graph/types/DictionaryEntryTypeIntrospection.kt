/*
 * Describes DictionaryEntryType to the introspection framework. It supplies a default entry,
 * registers the entry's two fields with the introspections for their value types, and exposes them
 * in order through properties. It creates a builder around an existing entry for edits.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.expressions.primitive.introspections.PrimitiveValueExpressionIntrospection

object DictionaryEntryTypeIntrospection: TypeIntrospectionBase<DictionaryEntryType>() {

    /**
     * A fresh entry has no input values and uses the default primitive expression as its output.
     */
    override val defaultValue: DictionaryEntryType = DictionaryEntryType(
        emptyList(),
        PrimitiveValueExpressionIntrospection.defaultValue
    )

    /**
     * Each input value is one primitive expression, so the list is described by a list
     * introspection that wraps the primitive one.
     */
    val inputValues = addField(
        DictionaryEntryType::inputValues,
        ListTypeIntrospection(PrimitiveValueExpressionIntrospection)
    )

    val outputValue = addField(
        DictionaryEntryType::outputValue,
        PrimitiveValueExpressionIntrospection
    )

    /**
     * Inputs are listed before the output.
     */
    override val properties = listOf(
        inputValues,
        outputValue,
    )

    override fun createBuilder(value: DictionaryEntryType) = DictionaryEntryTypeBuilder(value)
}
