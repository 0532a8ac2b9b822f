/*
 * Exercises CatViewModel's category paging, native-ad insertion, load-more retry and consent gate
 * against an in-process HttpServer that answers like the game API. startServer points
 * fastfun.hosts at that server and records consent. Each test observes the view model's LiveData
 * forever, so every posted LoadResult is collected. answer() calls loadCatGames and then idles the
 * main looper until a new result arrives. The server records every requested page_index in pages,
 * so the tests can check paging order and retries.
 */
package com.game.fastfun.vm

import android.os.Looper
import com.android.manager.remoteconf.utils.Prefs
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.base.LoadResult
import com.game.fastfun.cat.CatItem
import com.game.fastfun.config.CAT_CONFIG
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.DevicePrefs
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CatViewModelTest {
    /**
     * Appended from the server's handler thread, hence the synchronized add.
     */
    private val pages = mutableListOf<Int>()
    private val results = mutableListOf<LoadResult>()
    /** The page that the server fails once with HTTP 500. */
    private var failPage = -1
    private lateinit var server: HttpServer

    /** Serves category 7's 40 games a page at a time, as the game API answers getcategorygames. */
    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/service.example/h5games/api/getcategorygames/v1") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
            val page = body.getInt("page_index")
            val size = body.getInt("page_size")
            synchronized(pages) { pages.add(page) }
            if (page == failPage) {
                // failPage is reset before replying, so only the first request for that page fails
                // and a retry gets data.
                failPage = -1
                exchange.sendResponseHeaders(500, -1)
                exchange.close()
                return@createContext
            }
            val games = JSONArray()
            // Page p of size s holds games (p-1)*s up to 39; with s = 15, page 1 is g0..g14, page
            // 3 is g30..g39, and page 4 would be empty.
            for (i in (page - 1) * size until minOf(page * size, 40)) games.put(JSONObject().put("gameid", "g$i"))
            val answer = JSONObject().put("data", JSONObject().put("list", games).put("total", 40)).toString().toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.createContext("/service.example/h5games/api/getpopulargames/v1") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        server.start()
        System.setProperty("fastfun.hosts", "127.0.0.1:${server.address.port}")
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.appContext = app
        // Consent is granted for every test; the consent test revokes it itself before loading.
        DevicePrefs.setUserAgreement(app, true)
    }

    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("fastfun.hosts")
    }

    private fun CatViewModel.answer(refresh: Boolean): LoadResult {
        val before = results.size
        loadCatGames(refresh, 7, 0)
        // Up to 500 rounds of about 10 ms each, so roughly five seconds before failing.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.size > before) return results.last()
            Thread.sleep(10)
        }
        error("no category page arrived")
    }

    /** Shows each loaded page as game ids with "AD" where a native ad goes. */
    @Suppress("UNCHECKED_CAST")
    private fun CatViewModel.load(refresh: Boolean): List<String> =
        (answer(refresh).data as List<CatItem>).map { if (it.dataType == 200) "AD" else it.game!!.gameid }

    @Test
    fun categoryPagesCarryAdsFromTheConfigUpToItsLimitAndStopAtTheTotal() {
        // first ad before the third game, then one every three games, three in all
        Prefs.putStringSync(RuntimeEnvironment.getApplication(), CAT_CONFIG, """{"on":true,"ts":3,"p":2,"in":3}""")
        ADCtrl.init()
        assertTrue(ADCtrl.isInitialized)
        val viewModel = CatViewModel()
        viewModel.catGamesEvent.observeForever { results.add(it) }

        val first = viewModel.load(true)
        // On page 1 the ads sit at list positions 2, 7 and 12, so 15 games plus 3 ads make 18
        // items.
        assertEquals(listOf("g0", "g1", "AD", "g2", "g3", "g4", "g5", "AD", "g6"), first.take(9))
        assertEquals(listOf("AD", "g10"), first.subList(12, 14))
        assertEquals(3, first.count { it == "AD" })
        // Only 15 of the 40 games are loaded, so more pages remain.
        assertTrue(viewModel.hasMoreCatGames())

        // the limit of three is reached: no more ads on the next pages
        assertEquals((15 until 30).map { "g$it" }, viewModel.load(false))
        assertTrue(viewModel.hasMoreCatGames())
        assertEquals((30 until 40).map { "g$it" }, viewModel.load(false))
        // After page 3, 40 games are loaded, equal to the total the server reports, so no page 4
        // is requested, as pages confirms.
        assertFalse(viewModel.hasMoreCatGames())
        assertEquals(listOf(1, 2, 3), pages)

        // a refresh starts again at page 1
        viewModel.load(true)
        // A refresh asks for page 1 again and clears the reached end, so hasMore is true again.
        assertEquals(1, pages.last())
        assertTrue(viewModel.hasMoreCatGames())
    }

    @Test
    fun aFailedNextPageIsALoadMoreErrorAndTheRetryAsksForThatPageAgain() {
        val viewModel = CatViewModel()
        viewModel.catGamesEvent.observeForever { results.add(it) }
        viewModel.load(true)
        failPage = 2
        // Page 2 fails once and must be reported as a LoadMoreError, not a refresh error.
        assertTrue(viewModel.answer(false) is LoadResult.LoadMoreError)
        assertEquals((15 until 30).map { "g$it" }, viewModel.load(false).filter { it != "AD" })
        // The retry asks for page 2 again rather than page 3, so pages reads 1, 2, 2; ads are
        // filtered out because only the games are under test here.
        assertEquals(listOf(1, 2, 2), pages)
    }

    /**
     * Unlike answer, this expects exactly one result: single() fails if two were posted by the
     * time one is seen.
     */
    private fun awaitOne(results: List<LoadResult>): LoadResult {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.isNotEmpty()) return results.single()
            Thread.sleep(10)
        }
        error("nothing posted")
    }

    @Test
    fun withoutConsentNothingIsRequestedAndAFailedAnswerIsAnError() {
        val viewModel = CatViewModel()
        val home = mutableListOf<LoadResult>()
        val cat = mutableListOf<LoadResult>()
        val hot = mutableListOf<LoadResult>()
        viewModel.homeEvent.observeForever { home.add(it) }
        viewModel.catGamesEvent.observeForever { cat.add(it) }
        viewModel.hotGamesEvent.observeForever { hot.add(it) }
        DevicePrefs.setUserAgreement(RuntimeEnvironment.getApplication(), false)
        viewModel.loadHomeGames()
        viewModel.loadCatGames(true, 7, 0)
        // Home answers NotAllow, which shows the consent dialog; the server sees no request
        assertTrue(awaitOne(home) is LoadResult.NotAllow)
        assertTrue(awaitOne(cat) is LoadResult.NotAllow)
        // The category endpoint received no request at all.
        assertEquals(emptyList<Int>(), pages)

        DevicePrefs.setUserAgreement(RuntimeEnvironment.getApplication(), true)
        viewModel.loadHotGames(true)
        // With consent back, the failed hot-games refresh must come back as RefreshError rather
        // than NotAllow.
        assertTrue(awaitOne(hot) is LoadResult.RefreshError)
    }
}
