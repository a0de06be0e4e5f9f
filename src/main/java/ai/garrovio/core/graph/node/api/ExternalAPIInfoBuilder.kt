package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.api.enums.ApiMethod

@ElementBuilderMarker
class ExternalAPIInfoBuilder(value: ExternalAPIInfo) : ElementBuilder<ExternalAPIInfo>(value, ExternalAPIInfoIntrospection) {
    var authorization: AuthorizationType by TPropertyDelegate()
    var newPath: PathType by TPropertyDelegate()
    var headers: List<ApiHeaderPair> by TPropertyDelegate()
    var body: BodyType by TPropertyDelegate()
    var method: ApiMethod by TPropertyDelegate()

    @Suppress("UNCHECKED_CAST")
    override fun build(): ExternalAPIInfo = if (hasChanges()) {
        ExternalAPIInfo(
            authorization = getValue("authorization") as AuthorizationType,
            newPath = getValue("newPath") as PathType,
            headers = getValue("headers") as List<ApiHeaderPair>,
            body = getValue("body") as BodyType,
            method = getValue("method") as ApiMethod,
        )
    } else baseElement
}
