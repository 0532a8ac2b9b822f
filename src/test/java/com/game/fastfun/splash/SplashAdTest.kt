/*
 * Drives the launcher splash into the ad library's splash screen and back out under Robolectric,
 * against the StubServer process. Robolectric only records the intents that activities start. So
 * each test builds the game's SplashActivity, waits for the ad intent, and then builds the ad
 * SplashActivity from that intent itself. Closing the ad or pressing Back on it must then start
 * MainActivity. The logged ad events are read back from what the StubServer recorded.
 */
package com.game.fastfun.splash

import android.content.Intent
import android.view.KeyEvent
import com.game.fastfun.MainActivity
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.testing.texts
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import com.obmevel.android.p1.ad.stub.SplashEventImp
import com.obmevel.android.p1.ad.stub.SplashEventManager
import com.soldarel.android.p1.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.obmevel.android.SplashActivity as AdSplashActivity

/** The launcher's splash ad: GC_SPLSH_OPEN, or GC_SPLSH_PUSH when opened from a notification, on API_AD. */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        FirebaseApp.initializeApp(app)
        DevicePrefs.setUserAgreement(app, true)
        // Consent is recorded before ADCtrl.init, matching the order the inline note gives for the
        // app.
        ADCtrl.init() // as FastFunApp.onCreate does once the user has agreed
    }

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent out of the shadow's queue, so each call to
        // nextStarted uses up one start; awaitMain keeps the main looper running until one
        // appears.
        awaitMain("an activity started") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /**
     * An event matches only if both its name and the posName in its event_info match; an event
     * without event_info never matches.
     */
    private fun events(name: String, posName: String) =
        loggedEvents().filter { it.first == name && it.second?.optString("posName") == posName }

    @Test
    fun theOpenSplashShowsTheAdsPageAndClosingItGoesOnToMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val adIntent = nextStarted()
        assertEquals(AdSplashActivity::class.java.name, adIntent.component!!.className)
        // A plain launch uses api_splash_open; the push test expects api_splash_push when
        // notification_data is present.
        assertEquals("api_splash_open", adIntent.getStringExtra("posId"))
        val ad = Robolectric.buildActivity(AdSplashActivity::class.java, adIntent).setup().get()
        val texts = ad.window.decorView.texts()
        // The ad screen must show both the title and the button text that the intent carries,
        // among its visible TextViews.
        assertTrue(adIntent.getStringExtra("title") in texts && adIntent.getStringExtra("btnText") in texts)

        ad.findViewById<android.view.View>(R.id.ad_gallery_close).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(ad.isFinishing && splash.isFinishing)
        // Each of the five events must have been logged at least once for GC_SPLSH_OPEN; the check
        // is polled because the log reaches the server later.
        awaitMain("the splash ad events") {
            listOf("ad_start", "ad_to_load", "ad_loaded", "ad_impression", "ad_closed").all { events(it, ADCtrl.GC_SPLSH_OPEN).isNotEmpty() }
        }
    }

    @Test
    fun fromANotificationThePushSplashShowsAndBackGoesOnToMainWithTheData() {
        // The notification_data extra must pass through the ad screen and reach MainActivity
        // unchanged.
        val opened = Intent(app, SplashActivity::class.java).putExtra("notification_data", "{\"id\":\"7\"}")
        Robolectric.buildActivity(SplashActivity::class.java, opened).setup()
        val adIntent = nextStarted()
        assertEquals("api_splash_push", adIntent.getStringExtra("posId"))
        val ad = Robolectric.buildActivity(AdSplashActivity::class.java, adIntent).setup().get()

        // Only an ACTION_DOWN for Back is sent, and that alone must leave the ad screen.
        ad.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("{\"id\":\"7\"}", main.getStringExtra("notification_data"))
        assertTrue(ad.isFinishing)
    }

    @Test
    fun closingTheSplashAdReportsTheCloseOnce() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val adIntent = nextStarted()
        val closes = mutableListOf<String>()
        val counter = object : SplashEventImp {
            override fun onSplashCLick(sourceType: String, posId: String, onClickParams: HashMap<String, String>) {}
            override fun onSplashCLose(sourceType: String, posId: String) { closes += posId }
        }
        // The counter is added before the ad activity is built, so it sees that activity's close.
        SplashEventManager.getInstance().addSplashEvent(counter)
        val ad = Robolectric.buildActivity(AdSplashActivity::class.java, adIntent).setup()
        ad.get().findViewById<android.view.View>(R.id.ad_gallery_close).performClick()
        // Tearing the activity down after the click must not report a second close; the list must
        // hold exactly one posId.
        ad.pause().stop().destroy()
        SplashEventManager.getInstance().removeSplashEvent(counter)
        assertEquals(listOf("api_splash_open"), closes)
    }
}
