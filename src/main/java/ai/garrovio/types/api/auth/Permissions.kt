package ai.garrovio.types.api.auth

import kotlinx.serialization.Serializable

/** What the current user may do with a stored object. */
@Serializable
data class Permissions(val canRead: Boolean = true, val canWrite: Boolean = true)
