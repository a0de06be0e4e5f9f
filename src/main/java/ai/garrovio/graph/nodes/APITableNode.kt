/*
 * Serializable graph node that loads table rows from an external API response and picks the rows
 * out of it with a JSON path. compile runs inside commitContext.addNode, compiling each property
 * in its own element scope. It adds synthetic output columns shaped by whatever type the active
 * path selects from targetType. The node depends on no other node, accepts only an empty
 * dictionary, and requests its external data all at once. The remaining methods return or apply
 * GraphTransaction edits through modifyAPITableNode, covering the inferred type, the generated
 * path, and seeding the custom path.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.api.ExternalAPIInfo
import ai.garrovio.core.graph.node.api.ExternalAPIInfoIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.table.CellView
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpressionIntrospection
import ai.garrovio.expressions.parser.domain.json.jsonPathResolveContext
import ai.garrovio.expressions.parser.domain.json.jsonpath.jsonType
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.builders.modifyAPITableNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredAPITableNode
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.flow.NodeDictionary
import ai.garrovio.graph.nodes.base.BaseNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.base.bundle.AfterChangeBundle
import ai.garrovio.graph.nodes.dictionary.DataForExternalCalls
import ai.garrovio.graph.nodes.introspection.APITableNodeIntrospection
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.ArrayType
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When kotlinx.serialization finds a field missing from the input, it uses the constructor
 * default, which here comes from the matching introspection object. The SerialName value
 * identifies this subtype in polymorphic JSON.
 */
@Serializable
@SerialName("APITableNode")
data class APITableNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    val externalAPIInfo: ExternalAPIInfo = ExternalAPIInfoIntrospection.defaultValue,
    val customArrayPath: JsonPathExpression = JsonPathExpressionIntrospection.defaultValue,
    val generatedArrayPath: JsonPathExpression = JsonPathExpressionIntrospection.defaultValue,
    val useCustomArrayPath: Boolean = false,
    override val rowsBatchSize: Int = DictionaryProvidingNode.DEFAULT_ROWS_BATCH_SIZE,
    override val lastRowUpdated: Int = DictionaryProvidingNode.DEFAULT_LAST_UPDATE,
    override val targetType: FieldType = FieldTypeIntrospection.defaultValue,
    override val format: String = StringTypeIntrospection.defaultValue,
    override val cleanupNodeDictionary: Boolean = BooleanTypeIntrospection.defaultValue,
) : BaseNode, DictionaryProvidingNode {
    override val introspectionDescriptor: APITableNodeIntrospection
        get() = APITableNodeIntrospection
    
    /**
     * The node is valid only when the dictionary has no columns, and inputColumns plays no part in
     * the result.
     */
    override fun validDictionary(dictionaryColumns: Set<String>, inputColumns: Set<String>): Boolean {
        return dictionaryColumns.isEmpty()
    }

    /**
     * With no dependencies, nothing has to be compiled or run before this node.
     */
    override fun dependsOn(): Set<NodeId> {
        return setOf()
    }
    
    /**
     * Inside the addNode builder, node, elementScope, hash, hasErrors and the field collections
     * all come from the builder's receiver.
     */
    override fun compile(commitContext: CommitContext): DeclaredAPITableNode {
        val apiTableNode = this
        return commitContext.addNode(apiTableNode) {
            // The content type header derived from the request body is passed to
            // compileExternalAPIInfo as the additional headers.
            val additionalHeaders = node.externalAPIInfo.body.contentTypeHeader()
            val externalAPIInfo = elementScope(introspectionDescriptor.externalAPIInfo) { compileExternalAPIInfo(apiTableNode.externalAPIInfo, null, additionalHeaders) }
           
            // Only the path selected by useCustomArrayPath is compiled, and it resolves against
            // targetType, so the inactive path is not checked.
            val declaredPath = if (apiTableNode.useCustomArrayPath) elementScope(introspectionDescriptor.customArrayPath, currentResolveContext.jsonPathResolveContext(apiTableNode.targetType)) { compileJsonPathExpression(apiTableNode.customArrayPath) } else elementScope(introspectionDescriptor.generatedArrayPath, currentResolveContext.jsonPathResolveContext(apiTableNode.targetType)) { compileJsonPathExpression(apiTableNode.generatedArrayPath) }
            // The flag is compiled so that its scope records diagnostics, and its result is not
            // kept.
            elementScope(introspectionDescriptor.useCustomArrayPath) { compileFlag(apiTableNode.useCustomArrayPath) }
            
            // Registers synthetic output columns for the array (or single value) selected by the path
            val selectedArrayType = elementScope(introspectionDescriptor.targetType) { 
                compileKind(apiTableNode.targetType)
                // If the path did not parse or jsonType gives null, the fallback is a single
                // column "APIColumn" of PrimitiveType.default. For example, an unparsable custom
                // path yields exactly that one default column.
                val (possibleColumnName, arrayType) = (declaredPath.parsedExpression?.let { jsonType(apiTableNode.targetType, "APIColumn", it) }?.let { it.name to it.type } ?: ("APIColumn" to PrimitiveType.default))
                // An array of objects gives one column per object field. An array of any other
                // element type gives one column with that element type, or the default type when
                // the element type is null. A non-array result gives one column of that type.
                when(arrayType) {
                    is ArrayType -> when(val elementType = arrayType.elementType) {
                        is ObjectType -> elementType.fields.map { f -> compileSyntheticField(f.name, id, commitContext, f.type, FieldModificationStatus.Unaltered) }
                        else -> compileSyntheticField(possibleColumnName, id, commitContext, elementType ?: PrimitiveType.default, FieldModificationStatus.Unaltered)
                    }
                    else -> compileSyntheticField(possibleColumnName, id, commitContext, arrayType, FieldModificationStatus.Unaltered)
                }
                
                // This is the scope's result, and it is stored as the declared node's selected
                // array type.
                arrayType
            }

            // This value and rowsBatchSize are compiled only for their scoped checks and are not
            // passed to the declared node.
            elementScope(introspectionDescriptor.lastRowUpdated) { compileInt(apiTableNode.lastRowUpdated) }
            elementScope(introspectionDescriptor.rowsBatchSize) { compileInt(apiTableNode.rowsBatchSize)}

            // Only targetType matters for the output field, so its name is fixed text.
            val outputField = CompiledField("name doesn't matter here", apiTableNode.targetType)
            
            val cleanupNodeDictionary = elementScope(introspectionDescriptor.cleanupNodeDictionary) { compileFlag(apiTableNode.cleanupNodeDictionary) }
            // This must run after every scope above, because hasErrors and hasWarnings report what
            // those scopes collected.
            DeclaredAPITableNode(apiTableNode, hasErrors(), hasWarnings(), hash, resultFieldsCollection, fieldsMetaInfoCollection, outputField, cleanupNodeDictionary, externalAPIInfo, declaredPath, selectedArrayType)
        }
    }

    /**
     * The same value comes back whatever the cell, dictionary or update mode, so the data is
     * fetched all at once.
     */
    override fun prepareDataForExternalCalls(compiledNode: DeclaredExternalCallsNode, parentNode: CompiledNode, providedCell: CellView, dictionary: NodeDictionary, updateMode: UpdateMode): DataForExternalCalls {
        return DataForExternalCalls.allAtOnce
    }

    /**
     * The returned lambda does nothing until it is applied to a transaction.
     */
    override fun setInferredType(type: FieldType, format: String): (GraphTransaction) -> Unit = {
        it.modifyAPITableNode(this, setInferredTargetTypeAndFormatBuilder(type, format))
    }
    
    override fun afterChange(transaction: GraphTransaction, compiledGraph: CompiledGraph, afterChangeBundle: AfterChangeBundle) = when {
        // Only a change to useCustomArrayPath triggers an edit, and every other change returns the
        // node unchanged.
        afterChangeBundle.path == propertyPath(introspectionDescriptor.useCustomArrayPath.identity) -> {
            // When the custom path is empty, the generated path is copied into it, so switching to
            // the custom path starts from the generated one.
            if(customArrayPath.expression.isNotEmpty()) {
                this
            } else {
                transaction.modifyAPITableNode(this) {
                    customArrayPath = generatedArrayPath
                }
            }
        }
        else -> this
    }
    
    /**
     * The new type and the new generated path are set in one modification, and the node's current
     * format is kept.
     */
    fun setInferredTargetTypeAndPath(returnType: FieldType, newPath: JsonPathExpression): (GraphTransaction) -> Unit = {
        it.modifyAPITableNode(this) {
            // The shared type-and-format builder runs on this same builder receiver, so both
            // changes land in a single modifyAPITableNode call.
            setInferredTargetTypeAndFormatBuilder(returnType, format).invoke(this)
            generatedArrayPath = newPath
        }
    }

}
