/*
 * Defines what a compilation site exposes to expressions, hashed as a whole through
 * ProvidesHashedId. Implementations answer name lookups with a ResolveResult, list the fields each
 * node provides, and carry the flags the compiler reads. The two field sequences and
 * getCompiledField have defaults built on the abstract members.
 */
package ai.garrovio.expressions.resolve

import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.resolve.result.ResolveItem
import ai.garrovio.expressions.resolve.result.ResolveResult
import ai.garrovio.types.graph.expression.ObjectType
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.graph.field.TableField
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.FlowConnection
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId

/**
 * What an expression can see where it is compiled: the columns its names resolve to, the
 * functions, the nodes of the flow and the flags of the place.
 */
interface ResolveContext : ProvidesHashedId {
    /**
     * The source of function declarations for parsing and typing calls at this site.
     */
    val functionDeclarationProvider: FunctionDeclarationProvider
    val flowSettings: FlowSettings
    val flowConnection: FlowConnection?
    val canHaveRowNum: Boolean
    /**
     * When true, ExpressionResolveContext requires columns to be read only inside aggregate calls.
     */
    val shouldHaveAggregation: Boolean
    val targetType: ObjectType?
    val emptyProvidedFields: Boolean

    /**
     * Looks up a bare or qualified name; the status tells a found name from a missing one.
     */
    fun resolveName(name: String): ResolveResult<CompiledField>
    fun resolveNodeProvidedFields(nodeId: NodeId): List<CompiledField>
    fun resolveNodeReference(nodeId: NodeId): DeclaredNodeReference?

    /** The columns names resolve to, with the node providing each. */
    val availableTableFields: Sequence<ResolveItem<TableField>> get() = emptySequence()

    /**
     * By default each available table field is rebuilt with CompiledField.build.
     * TableResolveContext overrides this to return its compiled fields directly.
     */
    val availableCompiledFields: Sequence<CompiledField> get() = availableTableFields.map { CompiledField.build(it.target.field) }

    /** The column [name] refers to; [name] may also be a column reference's text (`quoted name`). */
    fun getCompiledField(name: String): CompiledField? =
        resolveName(name).resolvedTo?.target ?: resolveName(ColumnReferenceExpression(name).columnName).resolvedTo?.target
}
