/*
 * Wraps java.util.UUID: random ids come from randomUUID, and seeded ones from nameUUIDFromBytes
 * over the seed's UTF-8 bytes.
 */
package ai.garrovio.tools.tools

import java.util.UUID

/**
 * Makes ids: random ones, or ones derived from a seed, equal for equal seeds.
 */
class IdGenerator {
    fun generateId(): String = UUID.randomUUID().toString()

    fun generateIdBySeed(seed: String): String = UUID.nameUUIDFromBytes(seed.toByteArray()).toString()
}

val idGenerator = IdGenerator()
