package com.game.fastfun.testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.fastfun.MainActivity
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.FirebaseApp
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper while background work goes on, until [done] holds (fails after 20 s). */
fun awaitMain(what: String = "a condition", done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The shown views of [root]'s tree that are [type]s, in drawing order. */
fun <T : View> View.shown(type: Class<T>): List<T> =
    if (!isShown) emptyList()
    else (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).shown(type) } } ?: emptyList())

/** The texts shown in [root]'s tree. */
fun View.texts(): List<String> = shown(TextView::class.java).map { it.text.toString() }

/** The names of the events the event-log stand-in has received so far, each with its event_info. */
fun loggedEvents(): List<Pair<String, JSONObject?>> {
    val all = JSONArray(StubServer.received())
    return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("kind") == "event_log" }
        .map { it.getJSONObject("payload").getJSONObject("log") }
        .map { it.getString("event") to it.optJSONObject("event_info") }
}

/** The activities the app has started since the last call, as their intents. */
fun startedActivities(): List<android.content.Intent> =
    generateSequence { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

/** Starting the app's screens in tests, with the stand-ins up. */
object Screens {
    /** MainActivity as the splash opens it, with or without the user's consent. */
    fun startMain(consent: Boolean): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        StubServer.start()
        if (consent) DevicePrefs.setUserAgreement(app, true)
        // what FirebaseInitProvider does on a device before the first activity (Robolectric runs no providers)
        FirebaseApp.initializeApp(app)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }
}
