/*
 * Covers the Settings tab's native ad slot GC_NATIVE_SETTING from end to end. The cases are a
 * shown ad with its beacons and click-through, a source skipped after reaching its daily count, a
 * slot switched off by remote config, and an old count from an earlier day that starts again. In
 * setUp each test records where StubServer's records stand, sets up Firebase and consent, and
 * calls ADCtrl.init before opening the tab. Records are then read by kind: ad_beacon payloads, and
 * event_log entries filtered by event name and posName.
 */
package com.game.fastfun.ad

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.android.manager.remoteconf.utils.Prefs
import com.game.fastfun.MainActivity
import com.game.fastfun.R
import com.game.fastfun.config.SETTING_CONFIG
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.texts
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import com.obmevel.android.p1.ad.common.SPUtils
import com.obmevel.android.p1.ad.slot.SourceChecker
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The Settings page's native ad (GC_NATIVE_SETTING), from the slot-config asset and the API_AD feed. */
@RunWith(RobolectricTestRunner::class)
class NativeAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ads are keyed by id, so a beacon's ad field leads to the name, title and button the screen
     * should show.
     */
    private val ads = JSONObject(File("stubs/data/ads.json").readText()).getJSONArray("ads")
        .let { a -> (0 until a.length()).associate { a.getJSONObject(it).getString("id") to a.getJSONObject(it) } }

    private var since = 0

    @Before
    fun setUp() {
        since = StubServer.start().let { JSONArray(it.received()).length() }
        FirebaseApp.initializeApp(app)
        DevicePrefs.setUserAgreement(app, true)
        ADCtrl.init() // as FastFunApp.onCreate does once the user has agreed
    }

    /** Opens the Settings tab after consent; returns its ad container. */
    private fun settingsAd(): FrameLayout {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_settings).performClick()
        return main.findViewById(R.id.ad_container)
    }

    /**
     * Pairs each event-log entry with its event_info and keeps those matching both the event name
     * and the posName. Entries without event_info never match.
     */
    private fun events(name: String, posName: String = "GC_NATIVE_SETTING") =
        received("event_log").map { it.getJSONObject("log") }.map { it.getString("event") to it.optJSONObject("event_info") }.filter { it.first == name && it.second?.optString("posName") == posName }

    /**
     * Only records after since are read, so records the server held before this test are ignored.
     */
    private fun received(kind: String): List<JSONObject> = JSONArray(StubServer.received()).let { all ->
        (since until all.length()).map { all.getJSONObject(it) }.filter { it.getString("kind") == kind }.map { it.getJSONObject("payload") }
    }

    @Test
    fun theSettingsAdShowsTheFeedsAdSendsItsBeaconsAndATapOpensItsPageInACustomTab() {
        val container = settingsAd()
        // Waits for at least three beacons before reading the first one, whose ad field names the
        // ad that was served.
        awaitMain("the ad's beacons") { received("ad_beacon").size >= 3 }
        val ad = ads.getValue(received("ad_beacon")[0].getString("ad"))
        awaitMain("the ad") { ad.getString("name") in container.texts() }
        // The exact order is name, title, an "Ad" label, then the button, which is the depth-first
        // order of the container's texts.
        assertEquals(listOf(ad.getString("name"), ad.getString("title"), "Ad", ad.getString("button")), container.texts())
        // The three beacons must arrive in exactly this order.
        assertEquals(listOf("available", "impression", "visible"), received("ad_beacon").map { it.getString("e") })

        container.performClick()
        // The tap starts an activity from the application context. The customtabs session extra
        // marks the intent as a Custom Tabs launch, and its URL must end with the ad's landing
        // page path.
        val tab = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
        assertTrue(tab.dataString!!.endsWith("/discover/landing/${ad.getString("id")}.html"))
        awaitMain("the ad events at the event log") {
            listOf("ad_start", "ad_to_load", "ad_loaded", "ad_impression", "ad_clicked").all { events(it).isNotEmpty() }
        }
        assertEquals("API_AD", events("ad_loaded")[0].second!!.getString("source"))
    }

    @Test
    fun aSourcePastItsDailyCountIsSkippedAndNoAdLoads() {
        // Marks the source data as updated just now and sets this slot's API_AD count to 10. The
        // test expects that count to block the source for today.
        SPUtils.put(app, "last_update_source_time", System.currentTimeMillis())
        SPUtils.put(app, "localGC_NATIVE_SETTING_API_AD", 10)
        val container = settingsAd()
        // The count check reports event_count_error and never reaches ad_to_load, so no view is
        // added to the container.
        awaitMain("the count error") { events("event_count_error").isNotEmpty() }
        assertTrue(events("ad_to_load").isEmpty())
        assertEquals(0, container.childCount)
    }

    @Test
    fun theRemoteConfigTurningTheSlotOffRemovesItsAd() {
        // Remote config with on set to false is stored before the tab opens.
        Prefs.putString(app, SETTING_CONFIG, """{"on":false,"ts":1}""")
        val container = settingsAd()
        // Three seconds of main-looper time give any delayed ad start a chance to run before the
        // check that none did.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(events("ad_start").isEmpty())
        assertEquals(0, container.childCount)
    }

    @Test
    fun aCountFromAnEarlierDayStartsAgainThoughAnotherSlotCountedToday() {
        // Two days back, so the stored count's day differs from today at any time of day.
        val earlier = System.currentTimeMillis() - 2 * 86_400_000L
        SPUtils.put(app, "localGC_NATIVE_SETTING_API_AD", 10)
        SPUtils.put(app, "localGC_NATIVE_SETTING_API_AD_time", earlier)
        // A count recorded today for the splash slot must not make the settings slot's old count
        // look current. The ad must still load, with no count error.
        SourceChecker().update(app, ADCtrl.GC_SPLSH_OPEN, "API_AD") // today's splash ad
        val container = settingsAd()
        awaitMain("the ad") { container.childCount > 0 }
        assertTrue(events("event_count_error").isEmpty())
    }
}
