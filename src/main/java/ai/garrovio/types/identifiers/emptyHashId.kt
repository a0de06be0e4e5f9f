package ai.garrovio.types.identifiers

/** Hash of nothing, used where the hashed thing is missing. */
val emptyHashId: HashedId = HashedIdBuilder().hashId
