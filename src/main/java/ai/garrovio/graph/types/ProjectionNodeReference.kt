/*
 * Holds a node id and a list of output columns, serializes under the name ProjectionNodeReference,
 * and compiles into a reference to that node. Compiling first passes every column's input
 * expression and output name through the commit scope, then resolves the node id.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.node.NodeIdIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reference to a node with filtered/projected output (subset of fields)
 */
@Serializable
@SerialName("ProjectionNodeReference")
public data class ProjectionNodeReference(
	/** ID of the referenced node */
	val nodeId: NodeId = NodeIdIntrospection.defaultValue,
	/** Value mapping: input column expression -> output column name */
	val projection: List<JoinOutputColumn> = listOf()
) : SupportsIntrospection, TypeKindProvider, CompilableDescriptor<CompiledNodeReference> {
	/**
	 * A computed getter with no backing field, so serialization skips it; a projection of three
	 * columns gives 3.
	 */
	public val projectionSize: Int get() = projection.size

	override val introspectionDescriptor: ProjectionNodeReferenceIntrospection
		get() = ProjectionNodeReferenceIntrospection

	/**
	 * Always reports Type, whatever the field values.
	 */
	override val typeKind: TypeKindEnum
		get() = TypeKindEnum.Type

	override fun compile(commitScope: CommitScope, allowEmpty: Boolean): CompiledNodeReference {
		// Each column contributes two strings, expression first and then output name, so three
		// columns mean six compileString calls. Their results are discarded, and an empty
		// projection makes no calls.
		projection.forEach {
			commitScope.compileString(it.inputColumn.expression)
			commitScope.compileString(it.outputColumn)
		}
		// Only nodeId ends up in the returned reference; the projection is not carried in it.
		return commitScope.compileNodeReference(nodeId)
	}
}
