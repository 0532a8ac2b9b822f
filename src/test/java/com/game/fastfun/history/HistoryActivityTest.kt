/*
 * Drives the history screen under Robolectric. Rows are written through HistoryViewModel, then
 * HistoryActivity is built and its RecyclerView is read and clicked. The results are checked
 * against the started intents and the event log. Saving and loading finish off the test thread, so
 * each step waits on a condition with awaitMain instead of asserting at once. A second test
 * rebuilds the activity and checks that its history fragment is not doubled.
 */
package com.game.fastfun.history

import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import com.game.fastfun.settings.WebActivity
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.testing.startedActivities
import com.game.fastfun.testing.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun historyListsThePlayedGamesNewestFirstAndATapPlaysAgain() {
        StubServer.start()
        val saved = HistoryViewModel(app)
        saved.saveHistory(HistoryEntity("g1001", name = "Block Puzzle 1", url = "https://service.example/games/g1001/index.html", timestamp = 100))
        saved.saveHistory(HistoryEntity("g1012", name = "Space Blaster 1", url = "https://service.example/games/g1012/index.html", timestamp = 200))
        // Waits until both saves are published, so both rows exist before the activity is built.
        awaitMain("both rows saved") { saved.history.value?.size == 2 }

        val list = Robolectric.buildActivity(HistoryActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
        awaitMain("the history shown") { list.texts().containsAll(listOf("Space Blaster 1", "Block Puzzle 1")) }
        // Only the two saved titles are kept, so other texts in the list cannot disturb the order
        // check; timestamp 200 must come before 100.
        val titles = list.texts().filter { it == "Space Blaster 1" || it == "Block Puzzle 1" }
        assertEquals(listOf("Space Blaster 1", "Block Puzzle 1"), titles)

        // The result is dropped, so the single() call below can see just one start, the one caused
        // by the click.
        startedActivities()
        // Position 1 is the older row, Block Puzzle 1, because the newest row sits at 0.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val web = startedActivities().single()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://service.example/games/g1001/index.html", web.getStringExtra("url"))
        assertEquals("Block Puzzle 1", web.getStringExtra("title"))
        // played again: now the newest
        awaitMain("the replay at the top") { saved.loadHistory(); saved.history.value?.firstOrNull()?.gameid == "g1001" }
        awaitMain("the history events at the event log") {
            loggedEvents().map { it.first }.containsAll(listOf("historyCreate", "historyGameSHow", "historyGameClick"))
        }
    }

    @Test
    fun aRecreatedHistoryHoldsOneHistoryList() {
        StubServer.start()
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is HistoryFragment })
    }
}
