/*
 * Walks one node's declared properties, building a hash and registering each property path with
 * the commit context. A stack of path identities, seeded with the node's own path, tracks the
 * current position. Each scope method pushes a child path, appends it to the hash, registers it
 * and pops it, so nested scopes produce nested paths. Scope lambdas run against a CommitScope that
 * shares this builder's hash builder, highlighters and result-field builder. When the scopes are
 * done, the hash, result fields and field info can be read back.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.core.highlighter.NodeHighlighters
import ai.garrovio.expressions.functions.FunctionDeclarationProvider
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

/**
 * The DSL marker stops lambdas nested in this builder from implicitly reaching outer marked
 * receivers.
 */
@DeclaredNodeMaker
class DeclaredNodeBuilder<TNode: Node>(
    val functionDeclarationProvider: FunctionDeclarationProvider,
    val node: TNode,
    private val nodeHighlighters: NodeHighlighters,
    val commitContext: CommitContext,
    override val currentResolveContext: ResolveContext
) : ScopeProvider {
    /**
     * The bottom entry is the node's root path and is never popped, because every push below is
     * paired with a removeLast in a finally block, so last() never sees an empty deque.
     */
    private val contextStack = ArrayDeque<PathIdentity>()
    /**
     * Receives the type id and the node id first, then the path of every scope entered, in call
     * order.
     */
    private val hashBuilder = HashedIdBuilder()

    /**
     * Shared with every CommitScope created here, so fields registered in any scope land in one
     * collection.
     */
    private val resultFieldsBuilder = ResultFieldsCollectionBuilder()

    init {
        hashBuilder.appendHash(node.introspectionDescriptor.typeId)
        hashBuilder.appendHash(node.id)

        contextStack.addFirst(node.id.path)
    }


    /**
     * Pushes the property's path under the current one, so inside indexScope(2) it extends the
     * path that already ends in index 2; addHighlighters chooses between the node's highlighters
     * and null.
     */
    private inline fun <TElement: TypeKindProvider, TReturn> elementScope(elementProperty: PropertyIntrospection<in TElement, *>, resolveContext: ResolveContext, addHighlighters: Boolean, builder: CommitScope.() -> TReturn): TReturn {
        contextStack.addLast(currentIdentityPath().appendProperty(elementProperty.identity))
        return scopeImpl(
            resolveContext = resolveContext,
            builder = builder,
            addHighlighters = addHighlighters,
        )
    }

    override fun <TElement: TypeKindProvider, TReturn> elementScope(elementProperty: PropertyIntrospection<in TElement, *>, resolveContext: ResolveContext, builder: CommitScope.() -> TReturn): TReturn {
        return elementScope(elementProperty, resolveContext, true, builder)
    }

    fun <TElement: TypeKindProvider, TReturn> noHighlightersElementScope(elementProperty: PropertyIntrospection<in TElement, *>, resolveContext: ResolveContext, builder: CommitScope.() -> TReturn): TReturn {
        return elementScope(elementProperty, resolveContext, false, builder)
    }

    /**
     * Like elementScope, but the child path ends in a list index and highlighters are always
     * attached.
     */
    override fun <TReturn> indexScope(elementIndex: Int, resolveContext: ResolveContext, builder: CommitScope.() -> TReturn): TReturn {
        contextStack.addLast(currentIdentityPath().appendListIndex(elementIndex))
        return scopeImpl(
            resolveContext = resolveContext,
            builder = builder,
            addHighlighters = true,
        )
    }

    /**
     * Records a property without running a builder: its path is pushed, hashed, registered and
     * popped at once.
     */
    override fun <TElement: TypeKindProvider> applyScope(elementProperty: PropertyIntrospection<in TElement, *>, resolveContext: ResolveContext) {
        contextStack.addLast(currentIdentityPath().appendProperty(elementProperty.identity))
        markScopeImpl(resolveContext)
    }

    private inline fun <TReturn> scopeImpl(resolveContext: ResolveContext, builder: CommitScope.() -> TReturn, addHighlighters: Boolean): TReturn {

        try {
            // The just-pushed path is appended to the hash and registered with the commit context
            // before builder runs; nodes with no cyclic-dependency entry get an empty set.
            return builder(
                CommitScope(
                    currentResolveContext = resolveContext,
                    hashBuilder = hashBuilder,
                    identity = currentIdentityPath().also(hashBuilder::appendHash),
                    functionsTable = functionDeclarationProvider,
                    nodeHighlighters = nodeHighlighters.takeIf { addHighlighters },
                    parentScope = this,
                    resultFieldsBuilder = resultFieldsBuilder,
                    cyclicDependencies = commitContext.cyclicDependencies[node.id] ?: setOf()
                ).also {
                    commitContext.addNodeProperty(currentIdentityPath(), resolveContext)
                }
            )
        } finally {
            // Popping in finally keeps the stack balanced even when builder throws, leaving the
            // root path at the bottom.
            contextStack.removeLast()
        }
    }

    private fun markScopeImpl(resolveContext: ResolveContext) {


        try {
            // Same hashing and registration as scopeImpl, without creating a CommitScope.
            hashBuilder.appendHash(currentIdentityPath())
            commitContext.addNodeProperty(currentIdentityPath(), resolveContext)
        } finally {
            contextStack.removeLast()
        }
    }


    fun getHash() = hashBuilder.hashId
    /**
     * The JvmName rename is needed because this getter would otherwise compile to getHash() and
     * clash with the function above.
     */
    @get:JvmName("hash") val hash get() = getHash()

    /**
     * Outside any scope this targets the node's root path; inside one, the innermost scope's path.
     */
    fun addHighlighterToScope(highlighter: Highlighter) {

        nodeHighlighters.addHighlighter(currentIdentityPath(), highlighter)
    }

    private fun currentIdentityPath() = contextStack.last()


    fun getResultFieldsCollection() = resultFieldsBuilder.getResultCompiledFields()
    @get:JvmName("resultFieldsCollection") val resultFieldsCollection get() = getResultFieldsCollection()


    /**
     * Marks each named column as used by the given node in the shared result fields; an empty
     * iterable changes nothing.
     */
    fun registerColumnsUsedInJoin(usedColumns: Iterable<String>, nodeId: NodeId) {
        for (columnName in usedColumns)
            resultFieldsBuilder.setFieldIsUsed(columnName, nodeId)
    }

    @get:JvmName("fieldsMetaInfoCollection") val fieldsMetaInfoCollection get() = getFieldsMetaInfoCollection()
    fun getFieldsMetaInfoCollection(): List<FieldInfo> {
        return resultFieldsBuilder.buildFieldInfoCollection()
    }


    /**
     * Both checks ask the node-wide highlighters, whichever scope added the entries.
     */
    fun hasErrors() = nodeHighlighters.hasErrors()
    fun hasWarnings() = nodeHighlighters.hasWarnings()
}
