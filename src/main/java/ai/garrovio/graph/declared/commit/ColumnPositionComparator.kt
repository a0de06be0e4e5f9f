/*
 * Orders pairs by the position of their column name in a lazily built map, which is computed on
 * the first comparison.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression

class ColumnPositionComparator<T>(
    val columnPositionMapDelegate: Lazy<Map<String, Int>>,
) : Comparator<Pair<DeclaredColumnReferenceExpression, *>> {
    /**
     * compareValues puts names missing from the map, which look up as null, before any mapped
     * position.
     */
    override fun compare(a: Pair<DeclaredColumnReferenceExpression, *>, b: Pair<DeclaredColumnReferenceExpression, *>) =
        compareValues(
            columnPositionMapDelegate.value.get(a.first.name),
            columnPositionMapDelegate.value.get(b.first.name),
        )
}
