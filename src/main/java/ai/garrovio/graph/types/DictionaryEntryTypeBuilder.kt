/*
 * Holds edits to a DictionaryEntryType's input list and output value, and rebuilds the entry from
 * them.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.PrimitiveValueExpression

@ElementBuilderMarker
class DictionaryEntryTypeBuilder(type: DictionaryEntryType) :
	ElementBuilder<DictionaryEntryType>(type, introspection = DictionaryEntryTypeIntrospection) {

	var inputValues by TPropertyDelegate<List<PrimitiveValueExpression>>()

	var outputValue by TPropertyDelegate<PrimitiveValueExpression>()

	/**
	 * This builder reads its delegated properties directly, unlike the getValue keys in the file
	 * builder. With no changes, the original entry comes back.
	 */
	override fun build(): DictionaryEntryType = when (hasChanges()) {
		true -> DictionaryEntryType(
			inputValues = inputValues,
			outputValue = outputValue,
		)

		false -> baseElement
	}
}
