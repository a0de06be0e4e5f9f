/*
 * Introspects the authorization kind as a primitive enum, defaulting to None.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.core.graph.node.api.enums.AuthorizationKind

data object AuthorizationKindIntrospection : PrimitiveTypeIntrospection<AuthorizationKind> {
    override val defaultValue: AuthorizationKind = AuthorizationKind.None
}
