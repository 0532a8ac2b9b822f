/*
 * Merges collections into insertion-ordered sets and gathers member scopes into a list.
 */
package app.collect

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

fun <T> mergeCollections(existing: Collection<T>?, collection: Collection<T>): Collection<T>? {
    // An empty addition returns existing unchanged, even when it is null, and a null existing
    // returns collection itself with no copy.
    if (collection.isEmpty()) return existing
    if (existing == null) return collection

    // A LinkedHashSet passed as existing is changed in place and returned, so the caller's own set
    // grows.
    if (existing is LinkedHashSet) {
        existing.addAll(collection)
        return existing
    } else {
        // Any other kind is copied into a new set first: list [1, 2, 2] merged with [2, 3] gives
        // set [1, 2, 3].
        val c = LinkedHashSet(existing)
        c.addAll(collection)
        return c
    }
}

fun mergeMemberScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
    val scopeChain = SmartList<MemberScope>()
    for (scope in scopes) {
        // Nulls and the MemberScope.Empty instance, matched by identity, are skipped. Input order
        // is kept.
        if (scope == null || scope === MemberScope.Empty.INSTANCE) {
            continue
        }
        scopeChain.add(scope)
    }

    return scopeChain
}
