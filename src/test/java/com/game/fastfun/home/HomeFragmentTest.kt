/*
 * Tests the home tab inside MainActivity against StubServer. It covers the loaded sections, the
 * More link, how shown rows rebind when refreshList is given a new list, and the two error panels.
 * setUp starts the stub, initialises Firebase and records the user's agreement before any activity
 * is built; home() then takes the fragment tagged "HomeFragment". A failure is produced by
 * pointing the fastfun.hosts system property at an address that does not answer. Answers come back
 * once StubServer.start() runs again. Each check waits with awaitMain because answers arrive
 * asynchronously.
 */
package com.game.fastfun.home

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.MainActivity
import com.game.fastfun.R
import com.game.fastfun.base.ContainerActivity
import com.game.fastfun.http.game.CategoryGame
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.testing.shown
import com.game.fastfun.testing.texts
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        FirebaseApp.initializeApp(app)
        DevicePrefs.setUserAgreement(app, true)
    }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment

    @Test
    fun homeShowsTheRecommendedBannerThenTheHotCategoryAndMoreOpensThatCategory() {
        val home = home()
        awaitMain("the home sections") { home.items.isNotEmpty() }
        // Section 0 carries the recommended banner games, and every later section carries one
        // category; the seven ids fix their order.
        assertEquals(listOf("g1002", "g1011", "g1019", "g1028", "g1037", "g1046"), home.items[0].games!!.map { it.gameid })
        assertEquals(listOf(32, 78, 64, 21, 71, 82, 83), home.items.drop(1).map { it.categoryGame!!.category!!.id })
        val list = home.requireView().findViewById<RecyclerView>(R.id.data_list)
        awaitMain("the Hot row") { "Hot" in list.texts() }

        // The first shown More link belongs to the first category row, so the opened container
        // must carry that row's id, 32.
        list.shown(View::class.java).first { it.id == R.id.text_more }.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ContainerActivity::class.java.name, opened.component!!.className)
        assertEquals("FragmentCat", opened.getStringExtra("fragment"))
        assertEquals(32, opened.getIntExtra("catId", -1))
        awaitMain("the home events at the event log") {
            loggedEvents().map { it.first }.containsAll(listOf("homeCreate", "homeReqStart", "homeCatListShow", "homeCatGameShow", "moreClick"))
        }
    }

    /**
     * A 2000dp tall screen lets all four rows be laid out at once, so view holders exist up to
     * position 3.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun aNewAnswerRebindsEachShownRowToItsOwnSection() {
        val home = home()
        awaitMain("the home sections") { home.items.isNotEmpty() }
        val list = home.requireView().findViewById<RecyclerView>(R.id.data_list)
        awaitMain("the Hot row") { "Hot" in list.texts() }
        // the shown rows take a new answer: other categories, one without games, one without a category
        val cats = home.items.drop(1).reversed().map { it.categoryGame!! }
        home.refreshList(arrayListOf(home.items[0], HomeSection(1, null, cats[0]),
            HomeSection(1, null, CategoryGame(cats[1].category)), HomeSection(1, null, CategoryGame(null, cats[2].games))))
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun gameCount(position: Int) = row(position).findViewById<RecyclerView>(R.id.grid_data_list).adapter?.itemCount ?: 0
        awaitMain("the new rows") { list.findViewHolderForAdapterPosition(3) != null && cats[0].category!!.name in list.texts() }
        assertEquals(cats[1].category!!.name, row(2).findViewById<android.widget.TextView>(R.id.cat_text).text)
        // Row 2 has a category without games and row 3 has games without a category. Both must
        // show an empty grid, row 3 even though its section holds games.
        assertEquals(listOf(0, 0), listOf(gameCount(2), gameCount(3)))

        row(1).findViewById<RecyclerView>(R.id.grid_data_list).getChildAt(0).performClick()
        awaitMain("the game click at the event log") { loggedEvents().any { it.first == "homeCatGameClick" } }
        // The click must be logged under the row's new category, cats[0], not the one the row held
        // before refreshList.
        assertEquals(cats[0].category!!.name, loggedEvents().first { it.first == "homeCatGameClick" }.second!!.getString("cat_group"))
    }

    /** Home whose first answer failed (nothing answers at the hosts), once its data-error panel shows. */
    private fun failedHome(): HomeFragment {
        // The property stays set after this helper returns; the tests below call
        // StubServer.start() before they expect answers again.
        System.setProperty("fastfun.hosts", "127.0.0.1:1")
        val home = home()
        awaitMain("the data-error panel") { home.requireView().findViewById<View>(R.id.data_error_layout_id).isShown }
        return home
    }

    @Test
    fun aFailedAnswerShowsTheDataErrorPanelWhoseRetryLoadsAndOfflineTheNetworkPanel() {
        val home = failedHome()
        val view = home.requireView()
        val dataError = view.findViewById<View>(R.id.data_error_layout_id)
        assertEquals(app.getString(R.string.net_error), view.findViewById<android.widget.TextView>(R.id.data_error_text).text)

        // Once answers come from the stub again, the retry button on the data-error panel must
        // reload the sections and hide the panel.
        StubServer.start()
        view.findViewById<View>(R.id.set_data_btn).performClick()
        awaitMain("the sections after retry") { home.items.isNotEmpty() && !dataError.isShown }

        // pulled to refresh while offline with the answer failing: the network panel
        System.setProperty("fastfun.hosts", "127.0.0.1:1")
        // With no active network and a failing answer, the network panel must show rather than the
        // data-error panel.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        awaitMain("the network-error panel") { view.findViewById<View>(R.id.net_error_layout_id).isShown }
    }

    @Test
    fun aPullAfterAFailedAnswerHidesTheDataErrorPanel() {
        val home = failedHome()
        val view = home.requireView()
        val dataError = view.findViewById<View>(R.id.data_error_layout_id)
        StubServer.start()
        view.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        awaitMain("the sections after the pull") { home.items.isNotEmpty() }
        // Checked after the sections arrive, so a panel still shown at this point is one the pull
        // failed to hide.
        assertFalse(dataError.isShown)
    }
}
