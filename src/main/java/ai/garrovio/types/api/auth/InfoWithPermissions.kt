/*
 * Gives a shared shape to stored objects that carry an id of any type and optional per-user
 * permissions.
 */
package ai.garrovio.types.api.auth

/** A stored object with its [id] and the current user's [permissions] (null when not known). */
interface InfoWithPermissions<TId> {
    val id: TId
    val permissions: Permissions?

    /** A copy stored under the numeric [id]. */
    fun withId(id: Int): InfoWithPermissions<TId>
}
