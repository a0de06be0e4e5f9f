package ai.garrovio.graph.nodes.dictionary

import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.CompiledField

/**
 * Data structure for prepared table data with typed values
 */
data class PreparedTableData(
    val typedData: List<List<Pair<FieldType, Any?>>>,
    val inputFields: List<CompiledField>,
)
