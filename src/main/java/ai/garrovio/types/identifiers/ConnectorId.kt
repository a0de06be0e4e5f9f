/*
 * String-backed connector id, printed as its raw text; the companion holds the empty id and two
 * fixed connector ids.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class ConnectorId(val id: String) {
    fun isNotEmpty(): Boolean = id.isNotEmpty()

    override fun toString(): String = id

    companion object {
        val empty = ConnectorId("")
        val localFileConnectorId = ConnectorId("local-file")
        val tabulaDriveConnectorId = ConnectorId("tabula-drive")
    }
}
