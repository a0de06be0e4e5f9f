/*
 * Describes AuthorizationType: kind has the human name Authorization, and login, password and
 * bearerToken have the placeholders Login, Password and Token. The properties list keeps that
 * order, and DataImageBuilder edits the values.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object AuthorizationTypeIntrospection : TypeIntrospectionBase<AuthorizationType>() {
    val kind = addField(AuthorizationType::kind, AuthorizationKindIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Authorization"))
    val login = addField(AuthorizationType::login, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Login"))
    val password = addField(AuthorizationType::password, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Password"))
    val bearerToken = addField(AuthorizationType::bearerToken, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.placeholder to "Token"))

    /**
     * Only the kind, None, is passed; the three credentials come from the constructor's
     * empty-string defaults.
     */
    override val defaultValue = AuthorizationType(AuthorizationKindIntrospection.defaultValue)
    override val properties = listOf(kind, login, password, bearerToken)
    override fun createBuilder(value: AuthorizationType) = DataImageBuilder(value, this)
}
