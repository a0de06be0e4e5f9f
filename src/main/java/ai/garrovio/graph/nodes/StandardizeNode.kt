/*
 * Defines a serializable graph node that maps the raw values of one column of its input table onto
 * standardized string values through a dictionary. compile turns the declaration into a
 * DeclaredStandardizeNode inside commitContext.addNode. It resolves the source column against the
 * input node, passes the input node's fields through, and compiles each dictionary entry using the
 * column's type. fillStandardizeNode rebuilds the dictionary from actual table data by clustering
 * the column's values with clusteringOption. When the result differs from the current dictionary,
 * it returns a transaction step that writes the new dictionary onto this node.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.table.TableData
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyStandardizeNode
import ai.garrovio.graph.declared.DeclaredStandardizedEntry
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredStandardizeNode
import ai.garrovio.graph.enums.introspection.ClusteringOptionIntrospection
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.expressions.graph.context.resolveColumnExpression
import ai.garrovio.graph.nodes.base.AfterCommitHook
import ai.garrovio.graph.nodes.base.CleanupNode
import ai.garrovio.graph.nodes.base.MetaUpdateWithData
import ai.garrovio.graph.nodes.introspection.StandardizeNodeIntrospection
import ai.garrovio.graph.types.StandardizedEntryType
import ai.garrovio.graph.utils.StringUtils
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except id has a default from its introspection object, so a serialized node
 * missing those fields still decodes.
 */
@Serializable
@SerialName("StandardizeNode")
data class StandardizeNode(
    override val id: NodeId,

    override val version: Int = 1,

    @SerialName("name")
    override val name: String = StringTypeIntrospection.defaultValue,

    override val x: Int = IntTypeIntrospection.defaultValue,

    override val y: Int = IntTypeIntrospection.defaultValue,

    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,

    @SerialName("inputNode")
    override val inputNode: NodeReference = NodeReferenceIntrospection.defaultValue,

    @SerialName("sourceColumn")
    val sourceColumn: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,

    val dictionary: List<StandardizedEntryType> = emptyList(),

    val clusteringOption: ClusteringOption = ClusteringOptionIntrospection.defaultValue,
) : CleanupNode, AfterCommitHook, MetaUpdateWithData {
    override val introspectionDescriptor: StandardizeNodeIntrospection
        get() = StandardizeNodeIntrospection

    override fun compile(commitContext: CommitContext): DeclaredStandardizeNode = commitContext.addNode(this) {
        // The source column is resolved in the context of the input node, so its name refers to a
        // field of the input table. It is compiled first because the field loop below compares
        // against its name.
        val sourceColumn = elementScope(introspectionDescriptor.sourceColumn, currentResolveContext.nodeReferenceResolveContext(inputNode.nodeId)) {
            compileColumnExpression(sourceColumn)
        }
        val sourceTable = elementScope(introspectionDescriptor.inputNode) {
            val mainNode = compileNodeReference(inputNode)

            // All fields of the input table are emitted as parent fields. The one whose name
            // matches the source column is marked Used, and every other field is marked Unaltered.
            compileTableFieldsList(inputNode.nodeId).forEach { f ->
                emitParentField(f, mainNode.referenceId, if (sourceColumn.name == f.name) FieldModificationStatus.Used else FieldModificationStatus.Unaltered)
            }
            mainNode
        }
        elementScope(introspectionDescriptor.clusteringOption) {
            compileKind(clusteringOption)
        }

        // Dictionary raw values take the source column's type. If the expression has no parsed
        // form or its type is not a FieldType, PrimitiveType.getDefault() is used instead.
        val valuesType = (sourceColumn.parsedExpression?.type as? FieldType) ?: PrimitiveType.getDefault()

        val data = elementScope(introspectionDescriptor.dictionary) {
            dictionary.mapIndexed { i, it ->
                indexScope(i) {
                    // Standardized values are always compiled as strings, whatever the column
                    // type.
                    val standardizedValue = elementScope(it.introspectionDescriptor.standardizedValue) {
                        compilePrimitiveValueExpression(PrimitiveValueExpression(it.standardizedValue), PrimitiveType.String)
                    }
                    val values = elementScope(it.introspectionDescriptor.values) {
                        it.values.mapIndexed { j, it ->
                            indexScope(j, currentResolveContext.exprResolveContext(valuesType)) {
                                compilePrimitiveValueExpression(it, valuesType)
                            }
                        }
                    }
                    // A null compiled standardized value aborts compile with
                    // IllegalArgumentException instead of producing a partial entry.
                    DeclaredStandardizedEntry(standardizedValue ?: throw IllegalArgumentException("StandardizedValue was null for: ${it.standardizedValue}"), values)
                }
            }
        }

        // hasErrors and hasWarnings are read after all the scopes above have run, so they cover
        // every element compiled for this node.
        DeclaredStandardizeNode(
            declaration = this@StandardizeNode,
            hasErrors = hasErrors(),
            hasWarnings = hasWarnings(),
            hashId = hash,
            providedFields = resultFieldsCollection,
            fieldsMetaInfo = fieldsMetaInfoCollection,
            dependsOnTable = sourceTable,
            sourceColumn = sourceColumn,
            dictionary = data,
            clusteringOption = clusteringOption,
        )
    }

    // Returns null when clustering the column values yields the current dictionary.
    fun fillStandardizeNode(tableData: TableData, resolveContext: ResolveContext): ((GraphTransaction) -> Unit)? {
        // Throws IllegalArgumentException when the source column cannot be resolved against the
        // given context.
        val column = resolveContext.resolveColumnExpression(sourceColumn) ?: throw IllegalArgumentException("Field ${sourceColumn.expression} is not found in parent table")
        val providedColumn = tableData.getColumnByName(column.name)
        // A column absent from tableData, or one whose values are null, gives an empty list. Every
        // value is converted to its string form before clustering.
        val values = providedColumn?.takeIf { it.values != null }?.values?.map { it.toString() } ?: emptyList()
        val newDictionary = StringUtils.clustering(values, clusteringOption)

        // List equality is order-sensitive, so the same entries produced in a different order
        // count as a change and yield a transaction step.
        if (newDictionary == dictionary) {
            return null
        }

        // The lambda captures this node and newDictionary and changes nothing until a caller runs
        // it with a GraphTransaction.
        return {
            it.modifyStandardizeNode(this) {
                dictionary = newDictionary
            }
        }
    }
}
