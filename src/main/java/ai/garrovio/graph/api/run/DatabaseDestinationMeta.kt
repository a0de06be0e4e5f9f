/*
 * Describes a database table as a run destination: connector, catalog, schema, table name and
 * materialization kind, each optional, with empty-string or null defaults.
 */
package ai.garrovio.graph.api.run

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.types.connectors.ConnectorType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name, not the class name, is written as the polymorphic type discriminator.
 */
@Serializable
@SerialName("ai.garrovio.api.run.ExternalDestinationMeta")
data class DatabaseDestinationMeta(
  public val connectorType: ConnectorType? = null,
  public val catalogName: String = "",
  public val schemaName: String = "",
  public val tableName: String = "",
  public val materializationKind: TableType? = null
) : DestinationMeta
