/*
 * Checks under Robolectric that SplashActivity, launched with an extra, starts MainActivity with
 * that same extra and finishes itself. Both are read from the splash's shadow right after setup()
 * returns, so the start must already have happened during setup.
 */
package com.game.fastfun.splash

import android.content.Intent
import com.game.fastfun.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun splashOpensMainWithWhatItWasStartedWithAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("from", "launcher")).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("launcher", next.getStringExtra("from"))
        assertTrue(splash.isFinishing)
    }
}
