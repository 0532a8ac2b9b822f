package com.game.fastfun.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Activity-scoped: one refresh flow that the tab fragments collect, under the names they use.
 */
class SharedViewModel : ViewModel() {
    val refreshFlow = MutableSharedFlow<Boolean?>()
    val refreshEvent get() = refreshFlow
    fun getRetryEvent() = refreshFlow
}
