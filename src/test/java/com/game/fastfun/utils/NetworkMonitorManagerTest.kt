/*
 * Checks that when the network comes back after being lost, the app asks again for the home games.
 * It counts the gethomegames requests in the StubServer record.
 */
package com.game.fastfun.utils

import android.net.ConnectivityManager
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.Screens.startMain
import com.game.fastfun.testing.StubServer
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorManagerTest {
    private fun homeRequests(): Int {
        val all = JSONArray(StubServer.received())
        return (0 until all.length()).map { all.getJSONObject(it) }
            .count { it.getString("kind") == "game_api" && it.getJSONObject("payload").getString("endpoint") == "gethomegames" }
    }

    @Test
    fun whenTheNetworkReturnsTheVisiblePageRefreshes() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The callback must already be registered before MainActivity is built, and it must be the
        // only one.
        val monitor = shadowOf(connectivity).networkCallbacks.single() // the app's, registered at start
        startMain(consent = true)
        awaitMain { homeRequests() == 1 }
        val network = ShadowNetwork.newInstance(1)
        // Only the lost-then-available pair counts as a return, raising the request count from 1
        // to 2.
        monitor.onAvailable(network) // the network already up when registering: not a return
        monitor.onLost(network)
        monitor.onAvailable(network)
        awaitMain { homeRequests() == 2 }
    }
}
