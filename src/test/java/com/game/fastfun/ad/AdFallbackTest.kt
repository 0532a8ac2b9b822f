package com.game.fastfun.ad

import android.view.View
import android.widget.FrameLayout
import com.game.fastfun.MainActivity
import com.game.fastfun.R
import com.game.fastfun.testing.StubServer
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.loggedEvents
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import com.obmevel.android.p1.ad.common.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A slot whose first source fails moves on to the next; with none left the failure is reported. The slot config is
 * the one cached in media_slot.prefs: an ADS_WEB source first (the app's containers carry no position tag, so the
 * plug-in's web ad reports a load failure for them), then API_AD.
 */
@RunWith(RobolectricTestRunner::class)
class AdFallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    private val web = """{"posid":"web","source":"ADS_WEB","max_request_count":9,"pos_html_url":"[\"https://portal.adservice.example/discover/web/ad103.html\"]"}"""

    private fun events(name: String, posName: String) =
        loggedEvents().filter { it.first == name && it.second?.optString("posName") == posName }

    @Test
    fun aFailingSourceMovesOnToTheNextAndTheLastOnesFailureIsReported() {
        StubServer.start()
        FirebaseApp.initializeApp(app)
        SPUtils.put(app, "_GameCenter", """{"expires":3600,"produce_time":${System.currentTimeMillis()},
            "sources":[{"source":"API_AD","appid":"a"},{"source":"ADS_WEB","appid":"w"}],
            "slots":[{"slotid":"GC_NATIVE_SETTING","source_slots":[$web,{"posid":"api","source":"API_AD","max_request_count":9}]},
                     {"slotid":"GC_NATIVE_LIST","source_slots":[$web]}]}""")
        DevicePrefs.setUserAgreement(app, true)
        ADCtrl.init() // as FastFunApp.onCreate does once the user has agreed
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.navigation_settings).performClick()
        val container = main.findViewById<FrameLayout>(R.id.ad_container)
        awaitMain("the API ad after the web ad failed") { container.childCount > 0 && events("ad_impression", "GC_NATIVE_SETTING").isNotEmpty() }
        assertEquals("ADS_WEB", events("event_ad_next_load", "GC_NATIVE_SETTING").single().second!!.getString("source"))

        main.findViewById<View>(R.id.navigation_category).performClick()
        awaitMain("the list ad's failure") { events("ad_failed_to_load", "GC_NATIVE_LIST").isNotEmpty() }
        assertTrue(events("event_ad_next_load", "GC_NATIVE_LIST").isEmpty())
    }
}
