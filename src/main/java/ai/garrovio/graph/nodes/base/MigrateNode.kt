package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node

/**
 * Interface for nodes that support migration of their state.
 */
interface MigrateNode : Node {

    /**
     * Generates a migrated version of this node using the given migration maps.
     *
     * @return The migrated node
     */
    suspend fun migrate(migrationMaps: MigrationMaps): Node?
}
