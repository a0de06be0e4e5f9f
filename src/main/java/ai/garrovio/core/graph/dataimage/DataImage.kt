/*
 * Defines the sealed family of source descriptions a SourceNode can hold. Each one is serializable
 * and introspectable, and has a connection, a display name, a filled check and an id refresh.
 * contentId seeds an id from the image's toString, so callers clear their own id first to keep it
 * out of the seed.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.tools.tools.idGenerator
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.identifiers.DataImageId
import kotlinx.serialization.Serializable

/**
 * What a SourceNode reads: nothing yet, a file, a database table, or a file kept on the drive.
 */
@Serializable
sealed interface DataImage : SupportsIntrospection, TypeKindProvider {
    val connection: Connection

    /**
     * The name shown for the source: the table or file name, empty when there is none.
     */
    val name: String

    /**
     * Every image kind reports TypeKindEnum.Type, so implementations need not override it.
     */
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /**
     * True once the image names something to read.
     */
    fun isFilled(): Boolean

    /**
     * This image with its id derived from its content, so an unchanged image keeps its id and a
     * changed one gets a new id.
     */
    fun refresh(): DataImage
}

/** An id derived from this image's content (its id left empty by the caller). */
internal fun DataImage.contentId(): DataImageId = DataImageId(idGenerator.generateIdBySeed(toString()))
