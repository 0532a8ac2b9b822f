/*
 * Checks HistoryViewModel against its database. Saves go in, and the list it publishes is read
 * back through a polling helper, because results arrive on the main looper from other threads.
 */
package com.game.fastfun.history

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryViewModelTest {

    /** Runs the main looper until the published history matches (Room works on its own threads). */
    private fun HistoryViewModel.awaitHistory(expected: (List<HistoryEntity>) -> Boolean): List<HistoryEntity> {
        // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, roughly five
        // seconds, then fails with the last value seen.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            history.value?.takeIf(expected)?.let { return it }
            Thread.sleep(10)
        }
        error("history never matched: ${history.value}")
    }

    @Test
    fun savedGamesListNewestFirstAndASecondPlayReplacesTheRow() {
        val viewModel = HistoryViewModel(RuntimeEnvironment.getApplication())
        viewModel.saveHistory(HistoryEntity("g1", name = "First", timestamp = 100))
        viewModel.awaitHistory { it.size == 1 }
        viewModel.saveHistory(HistoryEntity("g2", name = "Second", keywords = "k", timestamp = 200))
        assertEquals(listOf("g2", "g1"), viewModel.awaitHistory { it.size == 2 }.map { it.gameid })

        // the same game played again: still one row for it, now at the top
        viewModel.saveHistory(HistoryEntity("g1", name = "First again", timestamp = 300))
        val rows = viewModel.awaitHistory { it.firstOrNull()?.name == "First again" }
        assertEquals(listOf("g1", "g2"), rows.map { it.gameid })
        // Replacing g1 must leave the other row untouched: g2 keeps the keywords it was saved
        // with.
        assertEquals("k", rows[1].keywords)

        viewModel.clearHistory()
        viewModel.awaitHistory { it.isEmpty() }
    }
}
