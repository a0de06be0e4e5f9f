/*
 * Bundles the settings for an initial creation: a required set of column names plus an optional
 * target type, destination folder, source, editable-source and enrichment parameters, and
 * compilers, each defaulting to null so callers pass only what applies.
 */
package ai.garrovio.graph.utils

import ai.garrovio.enrichment.EnrichmentCompiler
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.expressions.database.DatabaseMetaCompiler
import ai.garrovio.types.graph.expression.FieldType

data class InitialCreatedOptions(
    val columnNames: Set<String>,
    val targetType: FieldType? = null,
    val destinationFolder: String? = null,
    val sourceConnection: SourceConnectionParams? = null,
    val editableSource: EditableSourceParams? = null,
    val enrichmentQueryCategory: EnrichmentQueryCategory? = null,
    val enrichmentAttributes: EnrichmentAttributesParams? = null,
    val databaseMetaCompiler: DatabaseMetaCompiler? = null,
    val enrichmentCompiler: EnrichmentCompiler? = null,
)
