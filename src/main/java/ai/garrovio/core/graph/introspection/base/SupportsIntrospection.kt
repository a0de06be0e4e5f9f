/*
 * A value that exposes its describing introspection. typeId is read from that descriptor, so
 * LocalFileLinkInfo reports "LocalFileLink" and not its serial name.
 */
package ai.garrovio.core.graph.introspection.base

/** A value described by an introspection object. */
interface SupportsIntrospection {
    val introspectionDescriptor: IntrospectionProvidesProperties<*>
    val typeId: String get() = introspectionDescriptor.typeId
}
