/*
 * Reads the app's version name inside viewModelScope and posts it to observers through a
 * SingleLiveEvent.
 */
package com.game.fastfun.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.game.fastfun.base.SingleLiveEvent
import com.game.fastfun.utils.PackageUtil
import kotlinx.coroutines.launch

class SettingsViewModel : ViewModel() {
    /**
     * event exposes this same object, so observers receive whatever is posted here.
     */
    private val mutableEvent = SingleLiveEvent<String>()
    val event: SingleLiveEvent<String> = mutableEvent

    fun loadVersion(context: Context) {
        viewModelScope.launch {
            val version = PackageUtil.getVersionName(context)
            event.postValue(version)
        }
    }
}
