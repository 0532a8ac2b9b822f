/*
 * Opens the hot list, a game detail page and the home screen after consent and ad setup, and waits
 * for each to show a native ad. An ad counts as shown only when two things hold: an ad_impression
 * event-log record with the expected posName has reached StubServer since setUp, and one of the ad
 * names from stubs/data/ads.json appears as text in the screen's views.
 */
package com.game.fastfun.ad

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.MainActivity
import com.game.fastfun.R
import com.game.fastfun.detail.DetailActivity
import com.game.fastfun.hot.HotAdapter
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.texts
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The native ads of the game screens, each shown from API_AD where the screen places it. */
@RunWith(RobolectricTestRunner::class)
class ListAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ad names are read from stubs/data/ads.json and matched against the texts on screen.
     */
    private val names = JSONObject(File("stubs/data/ads.json").readText()).getJSONArray("ads")
        .let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } }
    private var since = 0

    @Before
    fun setUp() {
        // Stores how many records the server already held, so impressions counts only records sent
        // during this test.
        since = JSONArray(StubServer.start().received()).length()
        FirebaseApp.initializeApp(app)
        DevicePrefs.setUserAgreement(app, true)
        // Consent is set before ADCtrl.init is called, which is the same order the app follows.
        ADCtrl.init() // as FastFunApp.onCreate does once the user has agreed
    }

    private fun impressions(posName: String) = JSONArray(StubServer.received()).let { all ->
        (since until all.length()).map { all.getJSONObject(it) }.filter { it.getString("kind") == "event_log" }
            .map { it.getJSONObject("payload").getJSONObject("log") }
            .count { it.getString("event") == "ad_impression" && it.optJSONObject("event_info")?.optString("posName") == posName }
    }

    private fun awaitAd(screen: View, posName: String) =
        awaitMain("a $posName ad shown") { impressions(posName) > 0 && screen.texts().any { it in names } }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun theHotListShowsItsAd() {
        val main = main()
        main.findViewById<View>(R.id.navigation_discovery).performClick()
        val list = main.supportFragmentManager.findFragmentByTag("HotFragment")!!.requireView().findViewById<RecyclerView>(R.id.data_list)
        // The item with dataType 200 is the hot list's ad row. The lambda gives -1 until the
        // adapter exists and holds such a row.
        val adAt = { (list.adapter as? HotAdapter)?.items?.indexOfFirst { it.dataType == 200 } ?: -1 }
        awaitMain("the hot list's ad row") { adAt() >= 0 }
        // Scrolls the ad row into view, since RecyclerView binds only rows near the visible area.
        list.scrollToPosition(adAt())
        awaitAd(list, "GC_NATIVE_LIST")
    }

    @Test
    fun theDetailPageShowsItsAd() {
        // The detail page needs a game id and the name of the fragment to show. Its ad uses the
        // same posName as the hot list.
        val intent = Intent(app, DetailActivity::class.java).putExtra("detailId", "g1001").putExtra("fragment", "FragmentDetail")
        awaitAd(Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().window.decorView, "GC_NATIVE_LIST")
    }

    @Test
    fun theHomeCarouselShowsItsAd() {
        awaitAd(main().window.decorView, "GC_NATIVE_CAROUSEL")
    }
}
