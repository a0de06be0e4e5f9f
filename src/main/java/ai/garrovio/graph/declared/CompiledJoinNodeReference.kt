/*
 * Holds a reference to another node together with how it is joined, and contributes both to a
 * hash.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.types.identifiers.HashedId
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId

class CompiledJoinNodeReference constructor(
    override val referencedHashId: HashedId,
    override val referenceId: NodeId,
    val joinKind: JoinKind,
    val joinColumns: Array<Pair<DeclaredColumnReferenceExpression, DeclaredColumnReferenceExpression>>
) : ProvidesHashedId, CompiledNodeReferenceBase {
    /**
     * The hash input is the referenced hash id, then the join kind, then each column pair with the
     * main column before the joining one, in array order. Pair order is therefore part of the
     * hash, and referenceId is left out of it.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(referencedHashId)
        builder.appendHash(joinKind)
        joinColumns.forEach { (mainColumn, joiningColumn) ->
            builder.appendHash(mainColumn)
            builder.appendHash(joiningColumn)
        }
    }
}
