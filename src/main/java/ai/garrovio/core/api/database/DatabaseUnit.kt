package ai.garrovio.core.api.database

import ai.garrovio.core.graph.introspection.field.FieldDeclaration

/**
 * A table or view of a schema. [type] is the name of a TableType constant ("TABLE", "VIEW").
 */
data class DatabaseUnit(
    val name: String,
    val type: String = "TABLE",
    val columns: List<FieldDeclaration> = emptyList(),
)
