/*
 * Edits a JoinNodeReference through three delegated properties, and build turns those edits into a
 * new value or hands back the element it started from when hasChanges reports no edit.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.JoinKind

@ElementBuilderMarker
class JoinNodeReferenceBuilder(
    type: JoinNodeReference
) : ElementBuilder<JoinNodeReference>(type, JoinNodeReferenceIntrospection) {
    var nodeReference by TPropertyDelegate<ProjectionNodeReference>()
    var kind by TPropertyDelegate<JoinKind>()
    var joinColumns by TPropertyDelegate<List<JoiningColumnPair>>()

    override fun build(): JoinNodeReference {
        // The keys passed to getValue match the delegated property names, so renaming a property
        // means renaming its key too; when nothing changed, the same base instance is returned
        // rather than a copy.
        return if (hasChanges())
            JoinNodeReference(
                getValue("nodeReference"),
                getValue("kind"),
                getValue("joinColumns")
            )
        else
            baseElement
    }
}
