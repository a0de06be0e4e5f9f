/*
 * Looks up nodes in the graph compiled by a GraphCompiler and forwards formatter requests to
 * ChangeTypeFormatters. Every node query (first or last recipe input, whether a ChangeTypeNode
 * shows formatters, a preview field's old type) reads currentCompiledGraph, which compiles the
 * graph again at that moment. The formatter and formatting-expression methods keep no state and
 * pass their arguments straight through. The companion turns separator and escape-symbol kinds
 * into strings without needing a compiler.
 */
package ai.garrovio.graph.utils

import ai.garrovio.core.graph.introspection.kind.enums.EscapeSymbolKind
import ai.garrovio.core.graph.introspection.kind.enums.SeparatorKind
import ai.garrovio.core.graph.node.Node
import ai.garrovio.expressions.primitive.FormattingExpression
import ai.garrovio.graph.GraphCompiler
import ai.garrovio.graph.declared.ChangeTypeFormatters
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.ChangeTypeNode
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.nodes.mapEscapeSymbolKindToValue
import ai.garrovio.graph.nodes.mapSeparatorKindToValue
import ai.garrovio.types.graph.expression.FieldType

class GraphUtils(
    private val graphCompiler: GraphCompiler,
) {
    /**
     * There is no caching here: each read calls compile(), so every method works on the graph as
     * it compiles at the time of the call.
     */
    private val currentCompiledGraph: CompiledGraph
        get() = graphCompiler.compile()

    fun recipeFirstNode(recipeNode: RecipeNode): Node {
        // inputNodes must be non-empty; otherwise first() throws before the lookup.
        val nodeId = recipeNode.inputNodes.first().nodeId
        // An id that is absent from the compiled graph raises IllegalArgumentException naming that
        // id, instead of returning null.
        return currentCompiledGraph.nodeByIdOrNull(nodeId)?.declaration
            ?: throw IllegalArgumentException("Node $nodeId is not found")
    }

    fun recipeLastNode(recipeNode: RecipeNode): Node {
        // Uses the last input node. With a single input node this returns the same node as
        // recipeFirstNode. An empty inputNodes makes last() throw before the lookup.
        val nodeId = recipeNode.inputNodes.last().nodeId
        return currentCompiledGraph.nodeByIdOrNull(nodeId)?.declaration
            ?: throw IllegalArgumentException("Node $nodeId is not found")
    }

    /**
     * Hands the freshly compiled graph to the node's own showFormatters check, so the answer
     * reflects the graph's current state.
     */
    fun showFormatters(
        node: ChangeTypeNode,
    ): Boolean = node.showFormatters(currentCompiledGraph)

    /**
     * This method and the formatter methods below forward their arguments unchanged and in the
     * same order to ChangeTypeFormatters.
     */
    fun decimalFormatter(expression: String) = ChangeTypeFormatters.decimalFormatter(expression)

    fun decimalFormattingExpression(separator: String) =
        ChangeTypeFormatters.decimalFormattingExpression(separator)

    fun dateFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.dateFormatter(formattingExpression)

    fun dateFormattingExpression(date: String) =
        ChangeTypeFormatters.dateFormattingExpression(date)

    fun customDateFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.customDateFormatter(formattingExpression)

    fun customDateFormattingExpression(customDate: String) =
        ChangeTypeFormatters.customDateFormattingExpression(customDate)

    fun timeFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.timeFormatter(formattingExpression)

    fun timeFormattingExpression(time: String, timezone: String, containsTZ: Boolean) =
        ChangeTypeFormatters.timeFormattingExpression(time, timezone, containsTZ)


    fun customTimeFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.customTimeFormatter(formattingExpression)

    fun customTimeFormattingExpression(customTime: String, timezone: String, containsTZ: Boolean) =
        ChangeTypeFormatters.customTimeFormattingExpression(customTime, timezone, containsTZ)

    fun dateTimeFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.dateTimeFormatter(formattingExpression)

    fun dateTimeFormattingExpression(
        date: String,
        time: String,
        timezone: String,
        containsTZ: Boolean
    ) =
        ChangeTypeFormatters.dateTimeFormattingExpression(date, time, timezone, containsTZ)


    fun customDateTimeFormatter(formattingExpression: FormattingExpression) =
        ChangeTypeFormatters.customDateTimeFormatter(formattingExpression)

    fun customDateTimeFormattingExpression(
        customDateTime: String,
        timezone: String,
        containsTZ: Boolean
    ) =
        ChangeTypeFormatters.customDateTimeFormattingExpression(customDateTime, timezone, containsTZ)

    fun getOldType(
            node: SliceFieldsNode,
            projectedFieldIndex: Int
    ): FieldType? {
        // getOrNull yields null for a negative index or one past the end. For example, index 3
        // with three preview fields gives null, and the method then returns null instead of
        // throwing.
        val projectedField = currentCompiledGraph.nodeById(node.id)
            .previewFields
            .getOrNull(projectedFieldIndex)

        // A null result can mean either that no field exists at that index or that the field's
        // oldType is itself null.
        return projectedField?.oldType
    }

    /**
     * These kind-to-string mappings sit in the companion because they need no GraphCompiler. They
     * call the node-package mapping functions directly.
     */
    companion object {
        fun mapKindToSeparator(separatorKind: SeparatorKind): String {
            return mapSeparatorKindToValue(separatorKind)
        }
        
        fun mapKindToEscapeSymbol(escapeSymbolKind: EscapeSymbolKind): String {
            return mapEscapeSymbolKindToValue(escapeSymbolKind)
        }
    }
}
