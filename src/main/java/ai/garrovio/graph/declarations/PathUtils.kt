/*
 * Resolves a PathIdentity to a value inside a node by walking introspection metadata. Property
 * pointers look up a property by identity and read it, and index pointers index into a list. Each
 * step also replaces the tracked type descriptor, so the result carries the introspection of the
 * value found. The result is null for an empty path, a missing property, an out-of-range index or
 * a null intermediate value.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.Node
import ai.garrovio.types.identifiers.pointers.IndexPointer
import ai.garrovio.types.identifiers.pointers.NodePointer
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer

fun getObjectByPath(id: PathIdentity, node: Node): ValueWithIntrospection<Any>? {
    val path = id.path

    if (path.isEmpty()) {
        return null
    }
    var obj: Any? = node
    // Descriptor always describes obj, and both advance together on every path step.
    var descriptor = node.introspectionDescriptor as IntrospectionTypeKindProvider<*>
    //start from the second item, the first is the node itself
    for (pathItem in path.drop(1)) {
        when (pathItem) {
            is NodePointer -> {
                // The node may appear only as the first path element, so a later NodePointer
                // throws.
                error("should never happens")
            }

            is PropertyPointer -> {
                if (obj == null) {
                    return null
                }
                val properties = (obj as SupportsIntrospection).introspectionDescriptor.properties
                        as List<PropertyIntrospection<TypeKindProvider, Any>>
                val value = properties.firstOrNull {
                    it.identity == pathItem
                }?.let {
                    obj = it.getValue(obj as TypeKindProvider)
                    descriptor = it.propertyType
                }

                if (value == null) {
                    return null
                }
            }

            is IndexPointer -> {
                val value = (obj ?: return null) as List<Any>
                // A list of size 2 with index 2 gives null, because only indices 0 and 1 exist.
                if (value.size <= pathItem.value) {
                    return null
                }
                obj = value[pathItem.value]
                // The current descriptor must be a list type here, otherwise the cast throws.
                descriptor = (descriptor as ListTypeIntrospection<*>).elementType
            }
        }
    }
    // A path that resolves to a null final value still returns null.
    return obj?.let {
        ValueWithIntrospection(it, descriptor as IntrospectionTypeKindProvider<Any>)
    }
}
