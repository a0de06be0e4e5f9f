/*
 * Makes Connection a primitive introspected type, so a node's connection is type-checked against
 * its default's class rather than described by properties.
 */
package ai.garrovio.core.graph.introspection.type.connection

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.connectors.Connection

/** A node's database or file connection; the default is no connection. */
data object ConnectionIntrospection : PrimitiveTypeIntrospection<Connection> {
    override val defaultValue: Connection = Connection.empty
}
