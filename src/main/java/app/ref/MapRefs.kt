/*
 * Adds a map lookup that throws for an absent key and a factory for weak-reference delegates.
 */
package app.ref

import app.observe.PropertyDelegate

/**
 * A key mapped to null also throws, because get returns null for both cases.
 */
fun <K, V> Map<K, V>.getOrFail(key: K, description: String? = null): V =
    get(key) ?: throw NoSuchElementException(description)

fun weakRefDelegate(value: Any?): PropertyDelegate = WeakRefDelegate(value)
