/*
 * Carries the optional settings used when a new graph node is added. Every field is nullable and
 * defaults to null. Each companion factory fills in only the field or pair of fields for one kind
 * of node: change type, destination, editable source, enrichment, enrichment attributes, source,
 * or note. A value built through a factory therefore leaves every other field null.
 */
package ai.garrovio.graph.utils

import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/**
 * Because all fields default to null, an instance built with no arguments carries no node settings
 * at all.
 */
data class AddNewNodeParams(
    val targetType: FieldType? = null,
    val destinationFolder: String? = null,
    val sourceConnection: SourceConnectionParams? = null,
    val editableSource: EditableSourceParams? = null,
    val enrichmentQueryCategory: EnrichmentQueryCategory? = null,
    val enrichmentAttributes: EnrichmentAttributesParams? = null,
    val noteX: Int? = null,
    val noteY: Int? = null
) {
    companion object {
        fun createNewChangeTypeNodeParams(targetType: FieldType): AddNewNodeParams {
            return AddNewNodeParams(
                targetType = targetType
            )
        }

        fun createNewDestinationNodeParams(destinationFolder: String): AddNewNodeParams {
            return AddNewNodeParams(
                destinationFolder = destinationFolder
            )
        }

        /**
         * The header and table arrays are wrapped together in one EditableSourceParams.
         */
        fun createNewEditableSourceNodeParams(
            header: Array<String>,
            table: Array<Array<String>>
        ): AddNewNodeParams {
            return AddNewNodeParams(
                editableSource = EditableSourceParams(
                    header = header,
                    table = table
                )
            )
        }

        fun createNewEnrichmentNodeParams(category: EnrichmentQueryCategory): AddNewNodeParams {
            return AddNewNodeParams(
                enrichmentQueryCategory = category
            )
        }

        /**
         * The attributes array is turned into a set, so duplicates are dropped: ["a", "a", "b"]
         * becomes {"a", "b"}.
         */
        fun createNewEnrichmentAttributesParams(
            providerId: EnrichmentProviderId,
            queryId: EnrichmentProviderQueryId,
            attributes: Array<String>
        ): AddNewNodeParams {
            return AddNewNodeParams(
                enrichmentAttributes = EnrichmentAttributesParams(
                    providerId = providerId,
                    queryId = queryId,
                    attributes = attributes.toSet()
                )
            )
        }

        /**
         * sourceConnection is nullable, so passing null yields params with every field null.
         */
        fun createNewSourceNodeParams(
            sourceConnection: SourceConnectionParams?
        ): AddNewNodeParams {
            return AddNewNodeParams(
                sourceConnection = sourceConnection
            )
        }

        /**
         * A note needs both coordinates, so noteX and noteY are always set together.
         */
        fun createNewNoteNodeParams(noteX: Int, noteY: Int): AddNewNodeParams {
            return AddNewNodeParams(
                noteX = noteX,
                noteY = noteY
            )
        }
    }
}
