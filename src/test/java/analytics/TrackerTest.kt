/*
 * Drives Tracker end to end under Robolectric and reads back StubServer.received(), a JSON array
 * of records that each have a kind and a payload. Each test starts the server and calls
 * Tracker.init before tracking. Because the events are sent asynchronously, the helper arrived
 * polls until enough matching records have shown up. The tests check the common fields on
 * event-log and data-upload records, that a crash reaches the event log but not the uploads, that
 * 300 events tracked back to back keep their own params, and that non-ASCII text survives.
 */
package analytics

import com.android.manager.remoteconf.utils.Prefs
import com.game.fastfun.testing.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The stand-ins' records of [kind] whose event is one of [events], waiting until [count] have arrived. */
    private fun arrived(kind: String, events: Set<String>, count: Int): List<JSONObject> {
        // Polls every 100 ms for up to 15 seconds. On timeout it returns whatever it found, so the
        // assertions that follow fail on the count instead of hanging.
        val deadline = System.currentTimeMillis() + 15000
        while (true) {
            val all = JSONArray(StubServer.received())
            val found = (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("kind") == kind }
                .map { it.getJSONObject("payload") }
                .filter { (if (kind == "event_log") it.getJSONObject("log") else it).getString("event") in events }
            if (found.size >= count || System.currentTimeMillis() > deadline) return found
            Thread.sleep(100)
        }
    }

    @Test
    fun trackedEventsAndErrorsArriveDecodedWithTheCommonFields() {
        StubServer.start()
        Tracker.init(app, "media-key", "GameCenter") { }
        Tracker.track("application_start")
        Tracker.trackWithParams(hashMapOf("id" to "7", "n" to "Snake"), "homeCatGameClick")
        Tracker.reportError(IllegalStateException("boom"))
        val uuid = Prefs.getDeviceUuid(app)

        // associateBy keys records by event name, so if two of the three records found share a
        // name, the size check of 3 fails.
        val logs = arrived("event_log", setOf("application_start", "homeCatGameClick", "crash"), 3)
            .associateBy { it.getJSONObject("log").getString("event") }
        assertEquals(3, logs.size)
        for (record in logs.values) {
            val log = record.getJSONObject("log")
            assertEquals("gamecenter", record.getString("logstore"))
            assertEquals("GameCenter", log.getString("c"))
            assertEquals("media-key", log.getString("md"))
            assertEquals(uuid, log.getString("uuid"))
            assertEquals(app.packageName, log.getString("pkg"))
            // Only the form of time and screen is checked: time must be non-empty and screen must
            // contain an asterisk, because their values depend on the clock and the display.
            assertTrue(log.getString("time").isNotEmpty() && log.getString("screen").contains("*"))
        }
        assertEquals("Snake", logs.getValue("homeCatGameClick").getJSONObject("log").getJSONObject("event_info").getString("n"))
        assertTrue(logs.getValue("crash").getJSONObject("log").getString("throwable").contains("IllegalStateException: boom"))

        // crashes go to the event log only
        val uploads = arrived("data_upload", setOf("application_start", "homeCatGameClick", "crash"), 2)
            .associateBy { it.getString("event") }
        // The key sets are compared exactly, so a crash upload among the records found would add a
        // third key and fail.
        assertEquals(setOf("application_start", "homeCatGameClick"), uploads.keys)
        for (upload in uploads.values) {
            assertEquals("media-key", upload.getString("mediakey"))
            assertEquals("GameCenter", upload.getString("channel"))
            // The upload declares gzip then base64, yet data is read below as a plain JSON object,
            // which is the decoded form the test name refers to.
            assertEquals("gzip|base64", upload.getString("encoding"))
            assertEquals(uuid, upload.getString("client_id"))
            val data = upload.getJSONObject("data")
            assertEquals(uuid, data.getString("uuid"))
            assertEquals(app.packageName, data.getString("pkgName"))
            assertEquals("GameCenter", data.getString("c"))
        }
        // Params arrive as the first object of data.list under their tracked keys: id stays id
        // here, while ParamNormalizer would turn it into item_id for a select_item event.
        val params = uploads.getValue("homeCatGameClick").getJSONObject("data").getJSONArray("list").getJSONObject(0)
        assertEquals("7", params.getString("id"))
    }

    @Test
    fun eventsTrackedTogetherEachUploadTheirOwnParams() {
        StubServer.start()
        Tracker.init(app, "media-key", "GameCenter") { }
        // The 300 distinct ids are tracked without pause, and each carries its own index as param
        // i, so a mix-up between events shows up as a mismatch.
        val events = (0 until 300).map { "burst$it" }
        events.forEachIndexed { i, id -> Tracker.trackWithParams(hashMapOf("i" to "$i"), id) }

        // The set check catches events that never arrived. The loop catches params attached to the
        // wrong event, such as burst5 uploaded with i equal to 6.
        val uploads = arrived("data_upload", events.toSet(), events.size)
        assertEquals(events.toSet(), uploads.map { it.getString("event") }.toSet())
        for (upload in uploads) {
            val i = upload.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("i")
            assertEquals("burst$i", upload.getString("event"))
        }
    }

    @Test
    fun anEventWithTextBeyondAsciiReachesTheEventLog() {
        StubServer.start()
        Tracker.init(app, "media-key", "GameCenter") { }
        // The non-ASCII value must come back unchanged in event_info, which shows the event-log
        // path keeps the characters intact from end to end.
        Tracker.trackWithParams(hashMapOf("n" to "贪吃蛇"), "nonAsciiClick")
        val logs = arrived("event_log", setOf("nonAsciiClick"), 1)
        assertEquals("贪吃蛇", logs.single().getJSONObject("log").getJSONObject("event_info").getString("n"))
    }
}
