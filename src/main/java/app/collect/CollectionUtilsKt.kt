package app.collect

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.e_2

/**
 * When existing is a LinkedHashSet, it is changed in place. Otherwise it is copied. Duplicates are
 * dropped and first-insertion order is kept.
 */
fun <T> mergeCollections(existing: Collection<T>?, collection: Collection<T>): Collection<T>? {
    if (collection.isEmpty()) return existing
    if (existing == null) return collection

    if (existing is LinkedHashSet) {
        existing.addAll(collection)
        return existing
    } else {
        val c = LinkedHashSet(existing)
        c.addAll(collection)
        return c
    }
}

fun mergeMemberScopes(scopes: Iterable<MemberScope?>): e_2<MemberScope> {
    val scopeChain = e_2<MemberScope>()
    for (scope in scopes) {
        // Nulls and the MemberScope.a_2.b instance, matched by identity, are skipped. Input order
        // is kept.
        if (scope == null || scope === MemberScope.a_2.b) {
            continue
        }
        scopeChain.add(scope)
    }

    return scopeChain
}
