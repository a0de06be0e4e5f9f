/*
 * Function interface that compiles a T from a commit scope and an allowEmpty flag.
 */
package ai.garrovio.graph.declared.commit

fun interface CompilableDescriptor<T> {
    fun compile(commitScope: CommitScope, allowEmpty: Boolean): T
}
