package ai.garrovio.types.identifiers

/** A [HashId] taken from something already compiled (e.g. a referenced node). */
typealias HashedId = HashId
