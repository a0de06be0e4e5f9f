/*
 * Provides a singleton primitive-type introspection for ClusteringOption, with
 * ClusteringOption.Manual fixed as the default value it reports.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.ClusteringOption
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object ClusteringOptionIntrospection : PrimitiveTypeIntrospection<ClusteringOption> {
    override val defaultValue: ClusteringOption = ClusteringOption.Manual
}
