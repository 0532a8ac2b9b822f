/*
 * Keeps the screen's history list in LiveData and changes it through the database DAO from
 * viewModelScope coroutines. Saving or clearing first waits for the DAO call and then reloads, so
 * observers receive the list as stored after the change.
 */
package com.game.fastfun.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.game.fastfun.dao.AppDatabase
import kotlinx.coroutines.launch
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class HistoryViewModel(application: Application) : AndroidViewModel(application) {

    private val dao = AppDatabase.getDatabase(application).getDao()
    private val _history = MutableLiveData<List<HistoryEntity>>()
    val history: LiveData<List<HistoryEntity>> = _history
    fun loadHistory() {
        viewModelScope.launch {
            // The DAO call receives the coroutine's continuation directly; the list it returns, at
            // once or on resumption, is then set on the LiveData.
            _history.value = suspendCoroutineUninterceptedOrReturn { dao.getAll(it) }
        }
    }

    fun saveHistory(historyEntity: HistoryEntity) {
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { dao.insert(historyEntity, it) }
            loadHistory()
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            suspendCoroutineUninterceptedOrReturn<Unit> { dao.deleteAll(it) }
            loadHistory()
        }
    }
}
