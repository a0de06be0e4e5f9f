/*
 * Holds main-side and join-side column info; all lists main entries before join entries.
 */
package ai.garrovio.graph.utils

data class JoinNodeInfo(val main: Array<JoinOutputColumnInfo>, val join: Array<JoinOutputColumnInfo>) {
    val all: Array<JoinOutputColumnInfo> = main + join
}
