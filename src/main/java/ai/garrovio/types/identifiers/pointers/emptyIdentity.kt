package ai.garrovio.types.identifiers.pointers

/** The path to nothing: a change of the whole node. */
val emptyIdentity = PathIdentity(emptyArray())
