/*
 * Exposes a singleton introspection for ConnectorId whose default value is the ConnectorId.empty
 * constant.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.ConnectorId

public data object ConnectorIdIntrospection : PrimitiveTypeIntrospection<ConnectorId> {
    override val defaultValue: ConnectorId = ConnectorId.empty
}
