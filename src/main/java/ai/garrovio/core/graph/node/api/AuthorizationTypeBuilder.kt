package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.api.enums.AuthorizationKind

@ElementBuilderMarker
class AuthorizationTypeBuilder(value: AuthorizationType) :
    ElementBuilder<AuthorizationType>(value, AuthorizationTypeIntrospection) {
    var kind: AuthorizationKind by TPropertyDelegate()
    var login: String by TPropertyDelegate()
    var password: String by TPropertyDelegate()
    var bearerToken: String by TPropertyDelegate()

    override fun build(): AuthorizationType = if (hasChanges()) {
        AuthorizationType(
            kind = getValue("kind") as AuthorizationKind,
            login = getValue("login") as String,
            password = getValue("password") as String,
            bearerToken = getValue("bearerToken") as String,
        )
    } else baseElement
}
