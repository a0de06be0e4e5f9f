/*
 * Mutable builder for ProjectionNodeReference whose two properties are stored through
 * TPropertyDelegate and read back by name in build.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.NodeId

@ElementBuilderMarker
public class ProjectionNodeReferenceBuilder(
	type: ProjectionNodeReference
) : ElementBuilder<ProjectionNodeReference>(type, ProjectionNodeReferenceIntrospection) {
	public var nodeId: NodeId by TPropertyDelegate()
	public var projection: List<JoinOutputColumn> by TPropertyDelegate()

	public override fun build(): ProjectionNodeReference {
		// With no changes, the original base element is returned as is. Otherwise a new instance
		// is built from the stored values, whose lookup keys "nodeId" and "projection" must match
		// the property names.
		return if (this.hasChanges()) {
			ProjectionNodeReference(nodeId = this.getValue("nodeId") as NodeId, projection = this.getValue("projection") as List<JoinOutputColumn>)
		} else this.baseElement
	}

}
