/*
 * Joins an optional path and a name into a URL string.
 */
@file:JvmName("DestinationMetaKt")

package ai.garrovio.graph.api.run

/**
 * A null path gives just name, and no separator is inserted, so "a/" and "b" give "a/b".
 */
public fun pathNameToUrl(path: String?, name: String): String = (path ?: "") + name
