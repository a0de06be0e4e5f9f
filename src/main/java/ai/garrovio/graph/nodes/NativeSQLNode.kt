/*
 * A serializable graph node whose compile step turns a list of aliased input nodes, a block of SQL
 * text and a declared list of result fields into a DeclaredNativeSQLNode registered in the commit
 * context. Compilation walks the inputs first and records each input's columns as InputInfo
 * entries. Those entries then decide whether each result field is marked unaltered or added, and
 * they are also passed to the SQL compilation. An empty input list or an empty result-field list
 * is flagged with a highlighter instead of stopping compilation.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.field.FieldModificationStatus
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeAlias
import ai.garrovio.core.highlighter.ListShouldNotBeEmptyError
import ai.garrovio.core.highlighter.ReferencedNodesListIsEmpty
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.declared.nodes.DeclaredNativeSQLNode
import ai.garrovio.graph.expressions.graph.context.nodeReferenceResolveContext
import ai.garrovio.graph.nodes.base.SQLNode
import ai.garrovio.graph.nodes.introspection.NativeSQLNodeIntrospection
import ai.garrovio.graph.types.SQLType
import ai.garrovio.graph.types.SQLTypeIntrospection
import ai.garrovio.types.graph.field.InputInfo
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is the type tag written and read in polymorphic serialization, so renaming the
 * class leaves stored data readable.
 */
@Serializable
@SerialName("NativeSQLNode")
public data class NativeSQLNode(
    override val id: NodeId,
    override val version: Int = 1,
    override val name: String = StringTypeIntrospection.defaultValue,
    override val x: Int = IntTypeIntrospection.defaultValue,
    override val y: Int = IntTypeIntrospection.defaultValue,
    override val groupNodeId: NodeId = NodeIdIntrospection.defaultValue,
    override val inputNodes: List<NodeAlias> = listOf(),
    override val complexSQL: SQLType = SQLTypeIntrospection.defaultValue,
    override val resultFields: List<FieldDeclaration> = listOf()
) : SQLNode {
    /**
     * Builds a new array from inputNodes on every read, so writing into the returned array does
     * not change the node.
     */
    val inputNodesJs: Array<NodeAlias>
        get() = inputNodes.toTypedArray()

    val inputNodesSize: Int
        get() = inputNodes.size

    /**
     * Each compile scope below is opened on a member of this descriptor, which ties any
     * highlighter to the matching property.
     */
    override val introspectionDescriptor: NativeSQLNodeIntrospection
        get() = NativeSQLNodeIntrospection

    public override fun compile(commitContext: CommitContext): DeclaredNativeSQLNode {
        return commitContext.addNode(this) {
            val sourceFields = mutableListOf<InputInfo>()
            // tables receives one result per input from mapIndexed. When inputs are empty, the
            // highlighter is added and tables is simply an empty list.
            val tables = with(this@NativeSQLNode.introspectionDescriptor.inputNodes) {
                elementScope {
                    if (this@NativeSQLNode.inputNodes.isEmpty())
                        addHighlighterToScope(ReferencedNodesListIsEmpty)

                    this@NativeSQLNode.inputNodes.mapIndexed { index, nodeAlias ->
                        indexScope(index, currentResolveContext.nodeReferenceResolveContext(nodeAlias.nodeId)) {
                            with(nodeAlias.introspectionDescriptor.alias) {
                                elementScope {
                                    compileString(nodeAlias.alias)
                                }
                            }
                            with(nodeAlias.introspectionDescriptor.nodeId) {
                                elementScope {
                                    // Remember the input's columns so the SQL and result fields can be checked against them
                                    sourceFields += InputInfo(
                                        nodeAlias.nodeId,
                                        nodeAlias.alias,
                                        compileTableFieldsList(nodeAlias.nodeId)
                                    )

                                    compileNodeAlias(nodeAlias)
                                }
                            }
                        }
                    }
                }
            }

            // Column names are merged across all inputs, and duplicates collapse. For example,
            // inputs with columns id,name and id,total give the set {id,name,total}.
            val sourceColumnNames = sourceFields.flatMap { it.fields }.map { it.name }.toSet()

            with(this@NativeSQLNode.introspectionDescriptor.resultFields) {
                elementScope {
                    if (this@NativeSQLNode.resultFields.isEmpty())
                        addHighlighterToScope(ListShouldNotBeEmptyError("resultFields"))

                    this@NativeSQLNode.resultFields.forEachIndexed { index, field ->
                        indexScope(index) {
                            val f = compileFieldDeclaration(field)
                            // With that set, a result field named total is Unaltered. A field
                            // named total_sum is not in the set, so it is Added.
                            val status = if (f.name in sourceColumnNames) FieldModificationStatus.Unaltered else FieldModificationStatus.Added
                            emitSyntheticField(f, this@NativeSQLNode.id, status)
                        }
                    }
                }
            }

            // This must come after the input loop, because sourceFields is filled only there.
            val compiledSQL = with(this@NativeSQLNode.introspectionDescriptor.complexSQL) {
                elementScope {
                    compileSql(this@NativeSQLNode.complexSQL, sourceFields)
                }
            }

            // hasErrors and hasWarnings are read after every scope above has run, so they reflect
            // all highlighters added during this compilation.
            with(this) {
                DeclaredNativeSQLNode(
                    this@NativeSQLNode,
                    hasErrors(),
                    hasWarnings(),
                    hash,
                    resultFieldsCollection,
                    fieldsMetaInfoCollection,
                    tables.toTypedArray(),
                    compiledSQL
                )
            }
        }
    }
}
