package ai.garrovio.graph.declared.nodes.provider

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.types.graph.field.CompiledField

/**
 * A node that can provide an artefact made of a schema and rows of string cells.
 */
interface ArtefactProvider : CompiledNode {

    /**
     * Schema portion of the artifact.
     */
    val artefactSchema: List<CompiledField>

    /**
     * Rows portion of the artifact.
     *
     * The outer list is rows; each inner list holds the cell values of a row as strings.
     */
    val artefactData: List<List<String?>>
}
