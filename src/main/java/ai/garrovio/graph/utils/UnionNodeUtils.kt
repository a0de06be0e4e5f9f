/*
 * Derives the column type of a union node from the input columns it combines. The type extension
 * finds each input's compiled field by node id and column id, then folds the field types into one,
 * keeping or widening the type so far or falling back to a semantic type's underlying primitive. A
 * mismatch that no rule covers records a ColumnTypeError and keeps the type so far.
 */
package ai.garrovio.graph.utils

import ai.garrovio.core.highlighter.ColumnTypeError
import ai.garrovio.core.highlighter.ErrorHighlighter
import ai.garrovio.expressions.type.utils.ExpressionTypeUtils.canBeUnitedWith
import ai.garrovio.graph.types.NodeColumn
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.SemanticType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId

object UnionNodeUtils {
    data class UnionColumnType(val type: FieldType?, val error: ErrorHighlighter?)

    /**
     * For UnionNode specific.
     *
     * Given list of [NodeColumn]s, returns [FieldType] of the resulting column and [ErrorHighlighter]
     */
    internal fun List<NodeColumn>.type(
        allFields: Map<NodeId, Map<String, CompiledField>?>,
        additionalInputProcessing: (NodeColumn) -> Unit = { },
    ): UnionColumnType {
        // only the first incompatibility found is reported
        var typeError: ErrorHighlighter? = null

        // foldRight visits the list back to front: for columns [a, b, c] it handles c, then b,
        // then a, so the callback and the type checks run in that order and acc is the type built
        // from the later columns.
        val resultType: FieldType? =
            this
                .foldRight(
                    initial = null as FieldType?,
                    operation = { nodeColumn, acc ->
                        val (inputTable, inputColumn) = nodeColumn
                        additionalInputProcessing(nodeColumn)

                        val inputField = allFields[inputTable.nodeId]?.get(inputColumn.id)
                        val curType: FieldType? = inputField?.type

                        val type: FieldType? =
                            when {
                                // first or nulls
                                acc == null -> curType
                                // A column whose field or type is missing is skipped, so the
                                // result is null only if the list is empty or every column lacks a
                                // type.
                                curType == null -> acc
                                // same
                                acc == curType -> acc
                                // can be united
                                curType.canBeUnitedWith(acc) -> acc
                                acc.canBeUnitedWith(curType) -> curType
                                // unwrap semantic
                                curType is SemanticType &&
                                    acc.canBeUnitedWith(curType.underlyingPrimitive) -> {
                                    curType.underlyingPrimitive
                                }
                                acc is SemanticType &&
                                    curType.canBeUnitedWith(acc.underlyingPrimitive) -> {
                                    acc.underlyingPrimitive
                                }
                                // otherwise
                                else -> {
                                    // Because of the fold order, the reported mismatch is the one
                                    // closest to the end of the list.
                                    if (typeError == null) {
                                        typeError = ColumnTypeError(inputColumn.name, acc, curType)
                                    }
                                    acc
                                }
                            }

                        type
                    },
                )

        return UnionColumnType(resultType, typeError)
    }
}
