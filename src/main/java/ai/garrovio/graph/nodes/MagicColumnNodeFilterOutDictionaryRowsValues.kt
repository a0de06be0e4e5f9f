/*
 * Turns each type-value pair into a string with asStringWithFieldType, keeping row order. The
 * dictionary-row predicate uses it as the lazy initializer for its compared values.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.expressions.primitive.asStringWithFieldType
import ai.garrovio.types.graph.expression.FieldType

class MagicColumnNodeFilterOutDictionaryRowsValues(
    private val values: List<Pair<FieldType, Any?>>
) : () -> List<String> {
    override fun invoke(): List<String> {
        return this.values
            .map { (t, v) ->
                v.asStringWithFieldType(t)
            }
    }
}
