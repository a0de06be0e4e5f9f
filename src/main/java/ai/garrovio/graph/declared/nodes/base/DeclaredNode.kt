package ai.garrovio.graph.declared.nodes.base

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.DeclaredNodeReference
import ai.garrovio.types.identifiers.HashId

/**
 * Base compiled representation of a declared graph node.
 *
 * Provides common behavior for all compiled nodes regardless of specific type.
 */
abstract class DeclaredNode(
    override val declaration: Node,
    override val hasErrors: Boolean,
    override val hasWarnings: Boolean,
    override val hashId: HashId,
    override val providedFields: List<CompiledField>,
    override val previewFields: List<FieldInfo>,
) : CompiledNode {

    /**
     * Copied once on first access; every later read returns that same array.
     */
    val providedFieldsJs: Array<CompiledField> by lazy(providedFields::toTypedArray)

    val previewFieldsJs: Array<FieldInfo> by lazy(previewFields::toTypedArray)

    open val description: String by lazy { "node ${this.declaration.name} of type ${this.declaration.typeId}" }

    override val nodeReference: DeclaredNodeReference by lazy {
        DeclaredNodeReference(
            nodeId = declaration.id,
            hashId = hashId
        )
    }

    /**
     * Emits a literal dollar sign before the name, e.g. name='$orders'.
     */
    private val declaredNodeString: String by lazy {
        "${this::class.simpleName}(name='${'$'}${declaration.name}', id='$id')"
    }

    /**
     * Identity is declaration plus hashId only; error, warning and field lists are ignored, so
     * nodes differing just in those compare equal.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is DeclaredNode -> false
        this.declaration != other.declaration -> false
        this.hashId != other.hashId -> false
        else -> true
    }

    /**
     * Must hash the same two properties equals compares, so equal nodes always share a hash code.
     */
    override fun hashCode(): Int {
        var result = declaration.hashCode()
        result = 31 * result + hashId.hashCode()
        return result
    }

    override fun toString(): String = declaredNodeString

    /**
     * Number of rows to sample from this node's source(s).
     *
     * Returns null (no restriction) by default; nodes with their own limit override this.
     *
     * @param tableLimit Default limit
     * @return Node-specific limit or null
     */
    open fun getSampleSourceTableLimit(tableLimit: Int): Int? = null
}
