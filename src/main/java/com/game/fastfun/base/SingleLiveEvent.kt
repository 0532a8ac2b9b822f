package com.game.fastfun.base

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.z_2
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds one pending flag, so each value set through o() goes to at most one observer, however many
 * are registered.
 */
class SingleLiveEvent : z_2<Any?>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner?, observer: Observer<in Any?>) {
        if (g()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // A new value is delivered only once, to whichever observer consumes it first
        super.observe(owner, Observer<Any?> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    /**
     * The flag must be raised before the value is passed on, so the wrapping observer finds it
     * true.
     */
    override fun o(value: Any?) {
        pending.set(true)
        super.o(value)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
