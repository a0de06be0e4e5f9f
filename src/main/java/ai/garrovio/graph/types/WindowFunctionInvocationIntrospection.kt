/*
 * Describes WindowFunctionInvocation for introspection by registering its two fields with their
 * nested descriptors and display hints. It also supplies a default value assembled from each
 * nested descriptor's default, and wraps a given value in a builder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.WindowFunctionKindIntrospection
import ai.garrovio.graph.nodes.builders.WindowFunctionInvocationBuilder

object WindowFunctionInvocationIntrospection : TypeIntrospectionBase<WindowFunctionInvocation>() {
    /**
     * Besides the placeholder, this field carries the text to show when the column selector has no
     * entries.
     */
    val columnToProcess =
        addField(
            WindowFunctionInvocation::columnToProcess,
            ColumnReferenceExpressionIntrospection,
            propertiesBag =
                PropertiesBagMap(
                    mapOf(
                        Property.placeholder to "Column",
                        Property.emptySelectorText to "No columns found",
                    ),
                ),
        )

    val windowFunction =
        addField(
            WindowFunctionInvocation::windowFunction,
            WindowFunctionKindIntrospection,
            propertiesBag = PropertiesBagMap(Property.placeholder to "Function"),
        )

    /**
     * Built from the nested descriptors' defaults, so this value follows whatever those
     * descriptors define.
     */
    override val defaultValue =
        WindowFunctionInvocation(
            ColumnReferenceExpressionIntrospection.defaultValue,
            WindowFunctionKindIntrospection.defaultValue,
        )

    override fun createBuilder(value: WindowFunctionInvocation): WindowFunctionInvocationBuilder =
        WindowFunctionInvocationBuilder(value)

    /**
     * Keeps the same order as the constructor's parameters: column first, then function.
     */
    override val properties = listOf(columnToProcess, windowFunction)
}
