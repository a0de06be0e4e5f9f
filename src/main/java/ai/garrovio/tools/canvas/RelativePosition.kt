/*
 * Holds the labels that relativePositionOf returns.
 */
package ai.garrovio.tools.canvas

/**
 * Where a node lies relative to a container that grows from its collapsed box to its expanded
 * box. Columns and rows are: over the collapsed box (A), over the added part of the expanded box
 * (B), past the expanded box (C). Area1 is (A, A), Area2 (B, A), Area3 (B, B), Area4 (A, B),
 * Area5 (C, A), Area6 (C, B), Area7 (C, C), Area8 (B, C), Area9 (A, C) as (column, row).
 * Nodes left of or above the container are Outside.
 */
enum class RelativePosition {
    /**
     * relativePositionOf maps each (column, row) pair to a constant by name, so it does not rely
     * on this declaration order.
     */
    Outside, Area1, Area2, Area3, Area4, Area5, Area6, Area7, Area8, Area9
}
