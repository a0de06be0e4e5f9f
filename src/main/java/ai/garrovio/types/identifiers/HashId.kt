/*
 * HashId(value) returns the string unchanged and only names the type.
 */
package ai.garrovio.types.identifiers

/** Hex digest that identifies compiled content: equal content, equal id. */
typealias HashId = String

fun HashId(value: String): HashId = value
