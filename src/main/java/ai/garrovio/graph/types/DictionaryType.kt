/*
 * Holds a dictionary definition: the columns it reads, one DictionaryEntryType per mapping row,
 * and a flag for whether the mapping is up to date. The class reports its introspection descriptor
 * and type kind, and it can flatten itself into a NodeDictionary bound to a given node.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.flow.DictionaryEntry
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the type name used to tell this class apart in polymorphic kotlinx
 * serialization.
 */
@Serializable
@SerialName("DictionaryType")
data class DictionaryType(
    val columns: List<ColumnReferenceExpression>,

    val mapping: List<DictionaryEntryType>,

    val isUpToDate: Boolean = true
): SupportsIntrospection, TypeKindProvider {

    override val introspectionDescriptor get() = DictionaryTypeIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    override val typeId: String
        get() = "Dictionary"

    /**
     * Only the mapping is checked, so a dictionary with columns but no rows still counts as empty.
     */
    val isEmpty: Boolean
        get() = mapping.isEmpty()

    /**
     * Keeps the order of columns and rows, taking each column's name and each row's raw
     * expressions. For example, two columns and three rows give a two-name array and three
     * DictionaryEntry values, each holding its own row's inputs. The isUpToDate flag is passed
     * through unchanged.
     */
    fun asNodeDictionary(nodeId: NodeId): NodeDictionary {
        return NodeDictionary(
            nodeId,
            columns.map { it.columnName }.toTypedArray(),
            mapping
                .map {
                    DictionaryEntry(
                        it.inputValues.map { input -> input.expression }.toTypedArray(),
                        it.outputValue.expression
                    )
                }.toTypedArray(),
            isUpToDate
        )
    }
}
