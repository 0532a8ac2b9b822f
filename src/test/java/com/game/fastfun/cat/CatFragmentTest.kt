/*
 * Opens the category screen through ContainerActivity, using the FragmentCat extras for category
 * 32, against the stub server. The expected games are read directly from stubs/data/games.json:
 * hot keeps the file's order for the default view, and sorting hot by players gives the order
 * after the hot option is tapped. The test then loads more, reaches the end and refreshes. Last,
 * it checks the logged events and the getcategorygames request bodies that the stub server
 * recorded.
 */
package com.game.fastfun.cat

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import com.game.fastfun.base.ContainerActivity
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.testing.texts
import com.game.fastfun.utils.DevicePrefs
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CatFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The catalogue's games of category 32 in its own order, and by players (stubs/data/games.json). */
    private val hot = JSONObject(File("stubs/data/games.json").readText()).getJSONArray("games").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
        .filter { g -> (0 until g.getJSONArray("categories").length()).any { g.getJSONArray("categories").getInt(it) == 32 } }

    @Test
    fun moreOpensTheCategorySelectedWithItsGamesSortedByPlayersOnHotAndPagedToTheEnd() {
        StubServer.start()
        DevicePrefs.setUserAgreement(app, true)
        val intent = Intent(app, ContainerActivity::class.java)
            .putExtra("fragment", "FragmentCat").putExtra("catId", 32).putExtra("catName", "Hot")
        val view = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().window.decorView
        val list = view.findViewById<RecyclerView>(R.id.data_list)
        // Reads ids from the current adapter on every call. The result is empty until the adapter
        // is a CatAdapter, and items without a game are dropped.
        fun games() = (list.adapter as? CatAdapter)?.items.orEmpty().mapNotNull { it.game?.gameid }
        awaitMain("the first page") { games().size == 15 }
        assertEquals(listOf("Puzzle", "Action", "Hot", "Arcade", "Casual", "Sports", "Strategy"),
            view.findViewById<RecyclerView>(R.id.cat_list).texts())
        assertEquals("Hot", view.findViewById<TextView>(R.id.cat_list_title).text)
        assertEquals(hot.take(15).map { it.getString("gameid") }, games())

        view.findViewById<android.view.View>(R.id.optionHot).performClick()
        // sortedByDescending is stable, so games with equal player counts keep the file's order.
        val byPlayers = hot.sortedByDescending { it.getInt("players") }.map { it.getString("gameid") }
        awaitMain("the hot order") { games() == byPlayers.take(15) }
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refresh.autoLoadMore()
        // The second page appends the rest, so the full list equals byPlayers. This holds only if
        // all of hot's games fit in two pages of 15.
        awaitMain("the second page") { games() == byPlayers }
        refresh.autoLoadMore()
        // A further load finds nothing more. The wait ends once the layout is neither finishing
        // nor opening, and the list must be unchanged.
        awaitMain("the end") { refresh.state.isFinishing.not() && refresh.state.isOpening.not() }
        assertEquals(byPlayers, games())
        // A refresh replaces the list with the first page again, still in hot order.
        refresh.autoRefresh()
        awaitMain("the refreshed first page") { games() == byPlayers.take(15) }

        awaitMain("the category events at the event log") {
            loggedEvents().map { it.first }.containsAll(listOf("catListReqStart", "catReqStart", "catSwitchHot", "catGameShow"))
        }
        val asked = JSONArray(StubServer.received()).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .filter { it.getString("kind") == "game_api" && it.getJSONObject("payload").getString("endpoint") == "getcategorygames" }
            .map { it.getJSONObject("payload").getJSONObject("body") }
        assertTrue(asked.all { it.getInt("categoryid") == 32 })
        // Exactly four requests are expected: page 1, page 1 again in hot order, page 2, then the
        // refreshed page 1. The load-more after the end adds no request.
        assertEquals(listOf(1, 1, 2, 1), asked.map { it.getInt("page_index") })
    }
}
