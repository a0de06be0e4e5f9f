/*
 * Describes ExternalAPIInfo by nesting the authorization, path, header-list and body
 * introspections under one object. Method, headers, path and body get the UI names Method,
 * Headers, URL and Body, while authorization gets none. The properties list puts method before
 * headers, URL and body, an order unlike the constructor's.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.dataimage.DataImageBuilder
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property

object ExternalAPIInfoIntrospection : TypeIntrospectionBase<ExternalAPIInfo>() {
    val authorization = addField(ExternalAPIInfo::authorization, AuthorizationTypeIntrospection)
    val method = addField(ExternalAPIInfo::method, ApiMethodIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Method"))
    /**
     * Each header in the list is described by ApiHeaderPairIntrospection.
     */
    val headers = addField(ExternalAPIInfo::headers, ListTypeIntrospection(ApiHeaderPairIntrospection), propertiesBag = PropertiesBagMap(Property.humanName to "Headers"))
    val newPath = addField(ExternalAPIInfo::newPath, PathTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "URL"))
    val body = addField(ExternalAPIInfo::body, BodyTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Body"))

    /**
     * Built from each nested default: None authorization, the path default, no headers, a None
     * body with Json content, and GET.
     */
    override val defaultValue = ExternalAPIInfo(
        authorization = AuthorizationTypeIntrospection.defaultValue,
        newPath = PathTypeIntrospection.defaultValue,
        headers = emptyList(),
        body = BodyTypeIntrospection.defaultValue,
        method = ApiMethodIntrospection.defaultValue,
    )
    override val properties = listOf(authorization, method, headers, newPath, body)
    override fun createBuilder(value: ExternalAPIInfo) = DataImageBuilder(value, this)
}
