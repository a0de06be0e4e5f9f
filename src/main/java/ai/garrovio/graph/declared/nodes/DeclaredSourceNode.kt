/*
 * Marks compiled nodes that start a graph by importing fields, with an optional filter, and by
 * default report no upstream dependencies.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredFilterExpression

sealed interface DeclaredSourceNode : DeclaredStartingNode, CompiledNode {
    val importedFields: List<FieldDeclaration>

    /**
     * This is nullable, so an implementation may declare no filter.
     */
    val filter: DeclaredFilterExpression?

    override val dependsOn: Iterable<CompiledNodeReferenceBase>
        get() = emptyList()
}
