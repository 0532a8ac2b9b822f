package com.game.fastfun.testing

import android.os.Looper
import com.game.fastfun.MainActivity
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Starting the app's screens in tests, with the stand-ins up. */
object Screens {
    /** Runs the main looper until [done] holds; background work (HTTP, Room) goes on in real time meanwhile. */
    fun awaitMain(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(25)
        }
        error("never came true")
    }

    /** MainActivity as the splash opens it, with or without the user's consent (device.prefs user_agreement). */
    fun startMain(consent: Boolean): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start()
        if (consent) app.getSharedPreferences("device.prefs", 0).edit().putString("user_agreement", "1").commit()
        // what FirebaseInitProvider does on a device before the first activity (Robolectric runs no providers)
        FirebaseApp.initializeApp(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }
}
