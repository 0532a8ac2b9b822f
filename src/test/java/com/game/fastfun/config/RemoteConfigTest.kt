/*
 * Checks that RemoteConfig fetches only when the user agreement switch is "1" and the day's
 * request count is still within its limit. Requests are counted as remote_config_request entries
 * recorded by the stub server. Before each test the stub server is started and the EVENT_ADX_GET
 * count in UsageTracker is reset. Once fetched, the getters must return the values from the config
 * data.
 */
package com.game.fastfun.config

import com.android.manager.remoteconf.Dot
import com.android.manager.remoteconf.UsageTracker
import com.android.manager.remoteconf.utils.Prefs
import com.game.fastfun.testing.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Counts the recorded entries whose kind is remote_config_request.
     */
    private fun requests(): Int {
        val all = JSONArray(StubServer.received())
        return (0 until all.length()).count { all.getJSONObject(it).getString("kind") == "remote_config_request" }
    }

    /**
     * Polls every 100 ms for up to 15 s and returns quietly on timeout, so the assertions that
     * follow are what report a missed condition.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    }

    @Before
    fun start() {
        StubServer.start()
        // the day's request count lives in a process-wide singleton
        UsageTracker.getInstance(app).resetEvent(Dot.EVENT_ADX_GET)
    }

    @Test
    fun valuesOfTheConfigDataFileReachTheGettersAfterConsent() {
        Prefs.putString(app, Prefs.USER_AGREEMENT_SWITCH, "1")
        RemoteConfig.init()
        RemoteConfig.initIfAllowed(app, "", "GameCenter")

        // Waits on listType 1, which appears only in the fetched values, as the sign that the
        // fetch has been applied.
        waitFor { RemoteConfig.getHomeConfig(app).listType == 1 }
        assertEquals(HomeConfig(true, 5, 1), RemoteConfig.getHomeConfig(app))
        assertEquals(HotGamesConfig(true, 2, 2, 4), RemoteConfig.getHotGamesConfig(app))
        assertEquals(HotGamesConfig(true, 2, 3, 5), RemoteConfig.getCategoryConfig(app))
        assertEquals(SplashConfig(true, 3), RemoteConfig.getSplashConfig(app))
        assertEquals(SplashConfig(false, 0), RemoteConfig.getDetailConfig(app))
        assertEquals(SplashConfig(true, 1), RemoteConfig.getSettingConfig(app))
        assertEquals(5, com.android.manager.remoteconf.RemoteConf.get().getQuestCountLimit(app))
    }

    @Test
    fun nothingIsFetchedWithoutConsentOrPastTheDailyLimit() {
        val before = requests()
        RemoteConfig.init()
        RemoteConfig.initIfAllowed(app, "", "GameCenter")
        // A fixed one-second sleep gives any request time to reach the stub server; the count must
        // not have grown.
        Thread.sleep(1000)
        assertEquals(before, requests())
        assertFalse(RemoteConfig.getHomeConfig(app).listType == 1)

        Prefs.putString(app, Prefs.USER_AGREEMENT_SWITCH, "1")
        // Three recorded EVENT_ADX_GET events are expected to be past the daily limit, so even
        // with consent nothing is fetched.
        repeat(3) { UsageTracker.getInstance(app).recordEvent(Dot.EVENT_ADX_GET) }
        RemoteConfig.initIfAllowed(app, "", "GameCenter")
        Thread.sleep(1000)
        assertEquals(before, requests())
        // With nothing fetched, the getter still returns a config with on set, while listType is
        // not 1.
        assertTrue(RemoteConfig.getHomeConfig(app).on)
    }
}
