/*
 * Feeds tagged, length-prefixed values into one SHA-256 digest. ProvidesHashedId types call back
 * into appendHash for their parts, so nested content becomes one flat stream wrapped in brackets.
 */
package ai.garrovio.types.identifiers

import ai.garrovio.types.identifiers.pointers.PathIdentity
import java.security.MessageDigest

/**
 * Builds a [HashId] from the values appended, in order. The result depends only on the values
 * (their content, not their identity) and their order, so it is stable across runs.
 */
class HashedIdBuilder {
    /**
     * State builds up across calls, so one builder serves one hash; hashId digests a clone, which
     * keeps this digest usable, and prints the first 16 bytes as 32 hex digits.
     */
    private val digest = MessageDigest.getInstance("SHA-256")

    /** The hash of everything appended so far; more values may still be appended afterwards. */
    val hashId: HashId
        get() = (digest.clone() as MessageDigest).digest().joinToString("", limit = 16, truncated = "") { "%02x".format(it) }

    /**
     * Appends one value: [ProvidesHashedId] feeds itself in, lists and arrays append each item,
     * strings, numbers, booleans, enums and ids their value; any other object its hashCode.
     */
    fun appendHash(value: Any?) {
        // Branch order matters: PrimitiveType is both an Enum and a ProvidesHashedId and takes the
        // ProvidesHashedId branch, as do boxed value classes such as NodeId.
        when (value) {
            null -> put('0', "")
            is ProvidesHashedId -> { put('{', ""); value.appendHash(this); put('}', "") }
            is String -> put('s', value)
            is Number, is Boolean, is Char -> put('n', value.toString())
            is Enum<*> -> put('e', "${value.declaringJavaClass.name}.${value.name}")
            is PathIdentity -> put('p', value.toString())
            is Iterable<*> -> { put('[', ""); value.forEach(::appendHash); put(']', "") }
            is Array<*> -> appendHash(value.asList())
            else -> put('h', value.hashCode().toString())
        }
    }

    private fun put(tag: Char, text: String) {
        // The length prefix keeps neighbors apart: "ab" then "c" feed s2:ab s1:c, while "a" then
        // "bc" feed s1:a s2:bc.
        digest.update("$tag${text.length}:$text".toByteArray())
    }
}
