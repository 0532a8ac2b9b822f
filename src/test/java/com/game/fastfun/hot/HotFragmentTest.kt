/*
 * Tests the Hot tab, reached by picking the discovery item in MainActivity's bottom navigation. It
 * covers the ranked first page, paging through SmartRefreshLayout's load-more, a tap that opens
 * WebActivity and lands in the history, and a failed page that is asked for again. Sizes are read
 * from HotAdapter.items. The requests actually sent are read back from StubServer.
 */
package com.game.fastfun.hot

import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import com.game.fastfun.history.HistoryViewModel
import com.game.fastfun.settings.WebActivity
import com.game.fastfun.testing.Screens.startMain
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.testing.startedActivities
import com.game.fastfun.testing.texts
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONArray
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HotFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun hotRanksThePopularGamesTopThreeFirstPagesToTheEndAndATapPlaysTheGameAndRecordsIt() {
        val activity = startMain(consent = true).get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_discovery
        val view = activity.supportFragmentManager.findFragmentByTag("HotFragment")!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.data_list)
        // Kept as a function rather than a value because the adapter may not be set yet when the
        // view is first found.
        val adapter = { list.adapter as? HotAdapter }
        awaitMain("the first page") { adapter()?.items?.size == 15 }
        // the top three in their own layouts (the first two swapped: the winner stands in the middle), then the ranks
        assertEquals(listOf(2, 1, 3, 0), adapter()!!.items.take(4).map { it.dataType })
        val players = adapter()!!.items.map { it.game!!.players }
        // For example, if players read 900, 1000, 800, 700 in list order, sorting gives 1000, 900,
        // 800, 700, which is items 1 and 0 swapped followed by the rest.
        assertEquals(players.sortedDescending(), listOf(players[1], players[0]) + players.drop(2))
        awaitMain("the ranks shown") { list.texts().containsAll(listOf("1", "2", "3", "4")) }

        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Pages of 15 give 30 and then 45; the last answer brings only 11 more, ending at 56.
        for (size in listOf(30, 45, 56)) {
            // Waits for the footer to finish the previous load before the next one is started.
            awaitMain("the footer at rest") { refresh.state == RefreshState.None }
            refresh.autoLoadMore()
            awaitMain("$size games") { adapter()!!.items.size == size }
        }

        // The result is dropped, so the search below sees only starts that follow the click.
        startedActivities()
        val game = adapter()!!.items[5].game!!
        // Scrolls first because position 5 may be off screen and so have no view holder.
        list.scrollToPosition(5)
        awaitMain("the sixth row") { list.findViewHolderForAdapterPosition(5) != null }
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        val web = startedActivities().single { it.component?.className == WebActivity::class.java.name }
        assertEquals(game.url, web.getStringExtra("url"))
        assertEquals(game.name, web.getStringExtra("title"))
        val history = HistoryViewModel(app)
        // A fresh view model is reloaded on each poll; the play must be the only row in the
        // history.
        awaitMain("the play in the history") { history.loadHistory(); history.history.value?.map { it.gameid } == listOf(game.gameid) }
        awaitMain("the hot events at the event log") {
            loggedEvents().map { it.first }.containsAll(listOf("hotReqStart", "hotItemShow", "hotItemClick", "webDetail"))
        }
        // The click event must carry the tapped game's id under "id".
        assertTrue(loggedEvents().any { it.first == "hotItemClick" && it.second?.optString("id") == game.gameid })
    }

    @Test
    fun aFailedNextPageFreesTheFooterAndTheRetryAsksForThatPageAgain() {
        val activity = startMain(consent = true).get()
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_discovery
        val view = activity.supportFragmentManager.findFragmentByTag("HotFragment")!!.requireView()
        val adapter = { view.findViewById<RecyclerView>(R.id.data_list).adapter as? HotAdapter }
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        awaitMain("the first page at rest") { adapter()?.items?.size == 15 && refresh.state == RefreshState.None }

        System.setProperty("fastfun.hosts", "127.0.0.1:1") // nothing answers there
        refresh.autoLoadMore()
        // Set once the footer leaves rest, so the wait below cannot pass on the idle state seen
        // before the load starts.
        var loading = false
        awaitMain("the footer at rest after the failure") {
            loading = loading || refresh.state != RefreshState.None
            loading && refresh.state == RefreshState.None
        }

        StubServer.start()
        refresh.autoLoadMore()
        awaitMain("the second page") { adapter()!!.items.size == 30 }
        // StubServer.received() is parsed as a JSON array of requests, and only getpopulargames
        // calls of kind game_api are kept.
        val asked = JSONArray(StubServer.received()).let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
            .filter { it.getString("kind") == "game_api" && it.getJSONObject("payload").getString("endpoint") == "getpopulargames" }
        // The last such request must ask again for page 2, the page that failed, rather than page
        // 3.
        assertEquals("2", asked.last().getJSONObject("payload").getJSONObject("body").get("page_index").toString())
    }
}
