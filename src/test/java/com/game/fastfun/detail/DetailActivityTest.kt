/*
 * Opens DetailActivity for game g1002 against the stub server and follows one user path through
 * it. The adapter's first item is the game itself and the rest are its similar games. Tapping play
 * must start WebActivity with the game's url and name and record the play in the history. Tapping
 * the first similar game must start DetailActivity for that game. The logged events are checked
 * last.
 */
package com.game.fastfun.detail

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import com.game.fastfun.history.HistoryViewModel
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun detailShowsTheGameItsCategoryAndSimilarGamesPlaysItAndOpensASimilarOne() {
        StubServer.start()
        val intent = Intent(app, DetailActivity::class.java).putExtra("detailId", "g1002")
        val list = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.data_list)
        // Read on each call, since the adapter may be set or replaced after setup.
        val adapter = { list.adapter as? DetailAdapter }
        // More than one item means the similar games have arrived along with the game.
        awaitMain("the detail") { (adapter()?.itemCount ?: 0) > 1 }
        val items = adapter()!!.getItems()
        assertEquals("g1002", items[0].game!!.gameid)
        // the stand-in's similar games: the most played of the game's first category, itself left out
        assertEquals(listOf("g1050", "g1053", "g1007", "g1056", "g1001", "g1049"), items.drop(1).map { it.game!!.gameid })
        awaitMain("the game and its category shown") { list.texts().containsAll(listOf("Block Puzzle 2", "Puzzle")) }

        startedActivities()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.detail_play).performClick()
        val web = startedActivities().single()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals(items[0].game!!.url, web.getStringExtra("url"))
        assertEquals("Block Puzzle 2", web.getStringExtra("title"))
        val history = HistoryViewModel(app)
        // loadHistory runs again on every poll, so the check sees the play once it has been
        // stored.
        awaitMain("the play in the history") { history.loadHistory(); history.history.value?.map { it.gameid } == listOf("g1002") }

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so row 1
        // is scrolled into view first.
        list.scrollToPosition(1)
        awaitMain("the first similar game shown") { items[1].game!!.name in list.texts() }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.play).performClick()
        val similar = startedActivities().single()
        assertEquals(DetailActivity::class.java.name, similar.component!!.className)
        // g1050 is the first similar game in the expected list above.
        assertEquals("g1050", similar.getStringExtra("detailId"))
        awaitMain("the detail events at the event log") {
            loggedEvents().map { it.first }.containsAll(listOf("detailsEnter", "detailsClick", "detailsSimilarShow", "detailsSimilarClick"))
        }
    }
}
