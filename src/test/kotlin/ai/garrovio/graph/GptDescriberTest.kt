/*
 * Checks the JSON text that node introspections produce for a GPT describer. Each test builds a
 * node, gets a describer from its introspection and passes it the DI-provided serializer plus a
 * map from node ids to short human ids. Node ids missing from that map come out as null. The
 * output is run through parse before comparing, so key order and spacing in the expected literals
 * do not matter. The cases are a filter with a custom expression, every registered node kind, a
 * filter built from a structured formula, and an expression-field node.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.graph.builders.addAddExpressionFieldNode
import ai.garrovio.graph.builders.addFilterNode
import ai.garrovio.graph.dimodules.graphSerializerModule
import ai.garrovio.graph.introspection.base.IntrospectionRoot
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection
import ai.garrovio.graph.nodes.introspection.FilterNodeIntrospection
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.NewFieldRecord
import ai.garrovio.graph.types.filter.AdditionalFilterFunctionCall
import ai.garrovio.graph.types.filter.ConditionGroup
import ai.garrovio.graph.types.filter.FilterAdditionalElement
import ai.garrovio.graph.types.filter.FilterFormula
import ai.garrovio.graph.types.filter.FilterFunctionCall
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

class GptDescriberTest {
    /**
     * The serializer comes from the graph module's DI container, so node values are encoded with
     * that module's configuration.
     */
    private val json: Json = DI { import(graphSerializerModule) }.direct.instance()

    private fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    @Test
    fun `a filter node is described as JSON with human ids, its expression and its mode`() {
        lateinit var filter: FilterNode
        lateinit var sourceId: String
        // SampleFlows.build supplies a source node; the ids are captured through lateinit vars
        // because the nodes only exist inside the builder lambda.
        SampleFlows.build { source ->
            sourceId = source.id.id
            filter = addFilterNode {
                name = "Big ones"
                inputNode = NodeReference(source.id)
                mode = FilterMode.DoNothing
                buildFilter {
                    customFormula = true
                    expression = BooleanExpression("price > 10")
                }
            }
        }
        // Both the filter and its input have human ids, so inputNode appears as N1 instead of the
        // raw id.
        val text = FilterNodeIntrospection.createGPTDescriber(filter).gptDescription(json, mapOf(filter.id.id to "N2", sourceId to "N1"))
        assertEquals(
            parse("""{"nodeType":"Filter","id":"N2","name":"Big ones","inputNode":"N1","filterExpression":"price > 10","mode":"DoNothing"}"""),
            parse(text),
        )
    }

    @Test
    fun `every node kind is described as a JSON object carrying its human id`() {
        // Every registered kind must be describable from its default node alone; typeId is passed
        // as the assertion message so a failure names the kind.
        IntrospectionRoot.nodes.forEach { (typeId, introspection) ->
            @Suppress("UNCHECKED_CAST")
            val nodeIntrospection = introspection as NodeIntrospectionBase<Node>
            val node = nodeIntrospection.createNode(ElementFactory.createNodeId("n-$typeId"))
            val text = nodeIntrospection.createGPTDescriber(node).gptDescription(json, mapOf(node.id.id to "N7"))
            val description = parse(text).jsonObject
            assertEquals("N7", description.getValue("id").jsonPrimitive.content, typeId)
            assertEquals(true, description.getValue("nodeType").jsonPrimitive.content.isNotBlank(), typeId)
        }
    }

    @Test
    fun `a filter formula is rendered as an expression and unknown ids become null`() {
        fun call(column: String, kind: FilterKind, value: String) = FilterFunctionCall(ColumnReferenceExpression(column), kind, value)
        // The groups are a > 1 AND a < 9, then OR name contains x, then AND a call whose column
        // name is empty.
        val formula = FilterFormula(
            ConditionGroup(call("a", FilterKind.GT, "1"), listOf(AdditionalFilterFunctionCall(LogicOperation.AND, call("a", FilterKind.LT, "9")))),
            listOf(
                FilterAdditionalElement(LogicOperation.OR, ConditionGroup(call("name", FilterKind.StringContains, "x"))),
                FilterAdditionalElement(LogicOperation.AND, ConditionGroup(call("", FilterKind.GT, "0"))),
            ),
        )
        val node = FilterNodeIntrospection.createNode(ElementFactory.createNodeId("f"))
        // customFormula is false, so the description must be rendered from the structured formula
        // rather than from an expression.
        val filter = node.copy(filter = node.filter.copy(formula = formula, customFormula = false))
        // With an empty id map, both the node's own id and its input come out as null.
        val description = parse(FilterNodeIntrospection.createGPTDescriber(filter).gptDescription(json, emptyMap()))
        // The expected expression keeps only the first two groups, each in parentheses, with the
        // contains call shown as Contains(column, "text", false); the group on the empty column
        // does not appear.
        assertEquals(
            parse("""{"nodeType":"Filter","id":null,"name":"${filter.name}","inputNode":null,
                "filterExpression":"(((a > 1) and (a < 9))) or (Contains(name, \"x\", false))","mode":"${filter.mode}"}"""),
            description,
        )
    }

    @Test
    fun `an added column is named by its new name, an overwriting one by the column it replaces`() {
        lateinit var node: AddExpressionFieldNode
        SampleFlows.build { source ->
            node = addAddExpressionFieldNode {
                name = "Add"
                inputNode = NodeReference(source.id)
                // The second field overwrites an existing column, so its description uses the
                // referenced column name, not the name given to NewColumn.
                fields = listOf(
                    NewFieldRecord(NewColumn("total"), ValueExpression("price * a")),
                    NewFieldRecord(NewColumn("ignored", ColumnReferenceExpression("name"), overwrite = true), ValueExpression("Upper(name)")),
                )
            }
        }
        // The source is not in the id map, so inputNode is null in the expected output.
        val text = AddExpressionFieldNodeIntrospection.createGPTDescriber(node).gptDescription(json, mapOf(node.id.id to "N2"))
        assertEquals(
            parse("""{"nodeType":"AddExpressionField","id":"N2","name":"Add","inputNode":null,"fields":[
                {"columnNameToCreateOrReplace":"total","value":"price * a"},
                {"columnNameToCreateOrReplace":"name","value":"Upper(name)"}]}"""),
            parse(text),
        )
    }
}
