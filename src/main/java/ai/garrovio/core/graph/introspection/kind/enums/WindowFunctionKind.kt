/*
 * Lists window functions, each with the number of arguments it needs and a UI property bag built
 * by kinds. RANK needs no argument, while SUM, AVG and COUNT need one; only SUM and AVG pass
 * number = true.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.core.graph.introspection.property.PropertiesBag

/** A window function, with the arguments it takes and the column types it fits. */
enum class WindowFunctionKind(val argumentRequirement: ArgumentRequirement, val uiProperties: PropertiesBag) : HashedKind {
    SUM(ArgumentRequirement.OneArgumentRequired, kinds(number = true)),
    AVG(ArgumentRequirement.OneArgumentRequired, kinds(number = true)),
    COUNT(ArgumentRequirement.OneArgumentRequired, kinds(any = true)),
    RANK(ArgumentRequirement.ZeroArgumentsRequired, kinds(any = true));
}
