package ai.garrovio.types.identifiers.pointers

/** One step of a [PathIdentity]: a node, a property of an element, or an index in a list. */
sealed interface ItemPointer
