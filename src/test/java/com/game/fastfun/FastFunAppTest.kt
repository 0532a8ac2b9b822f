/*
 * Checks what the FastFunApp application has set up once Robolectric has created it, and that
 * getAppKey falls back to an empty string. The first test reads the state left by onCreate: the
 * shared app context, exactly two notification channels, one network callback, no ad setup before
 * consent, and an installed crash handler. It also checks that application_start is held back
 * until the main looper moves one second forward.
 */
package com.game.fastfun

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.StubServer
import com.game.fastfun.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FastFunAppTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startSetsUpTheAppAndTracksApplicationStartASecondLater() {
        StubServer.start()
        assertTrue(app is FastFunApp)
        assertSame(app, AppContextHolder.appContext)
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertEquals(setOf(app.getString(R.string.default_notification_channel_id), "other_channel"), channels.toSet())
        assertEquals(1, shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)
        assertFalse(ADCtrl.isInitialized) // not before consent
        // the crash handler reports, then hands on to the handler it found (none here)
        runCatching { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }

        // This real-time wait lets background sends run, which shows that the missing
        // application_start comes from the main-looper delay and not from slowness.
        Thread.sleep(500)
        assertFalse(StubServer.received().contains("application_start"))
        // Robolectric's paused main looper runs delayed tasks only when its clock is advanced, so
        // idleFor releases the tracking posted one second later. The crash report is then checked
        // in the same wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitMain { StubServer.received().let { it.contains("\"application_start\"") && it.contains("IllegalStateException: boom") } }
    }

    @Test
    fun appKeyIsEmptyWhileTheNativeKeyLibraryIsAbsent() {
        // the first call fails loading the library, the next finds the helper class unusable: both give ""
        assertEquals("", FastFunApp.getAppKey())
        assertEquals("", FastFunApp.getAppKey())
    }
}
