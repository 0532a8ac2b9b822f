/*
 * Feeds RemoteMessage objects to a MyFirebaseMessagingService created by Robolectric. It reads
 * back the notification posted with id 1 from the shadow NotificationManager. The cases cover
 * channel, icon, title and text with their fallbacks, and big-text style for a long message. They
 * also cover a big picture fetched from StubServer after the first post, and a tap whose intent
 * reaches MainActivity through SplashActivity carrying the message's data.
 */
package com.game.fastfun.service

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import com.game.fastfun.MainActivity
import com.game.fastfun.R
import com.game.fastfun.splash.SplashActivity
import com.game.fastfun.testing.StubServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)

    private fun deliver(message: RemoteMessage): Notification {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        // Every message is expected under notification id 1, so a later delivery replaces the
        // earlier notification; the helper fails at once if none is posted.
        return shadowOf(manager).getNotification(1) ?: error("no notification posted")
    }

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun dataMessagePostsOnTheDefaultChannelWithBigTextForALongMessage() {
        val long = "A new puzzle pack is out today: forty levels, three new worlds and a boss."
        val n = deliver(RemoteMessage.Builder("sender@fcm").addData("title", "New games").addData("message", long).build())
        assertEquals(app.getString(R.string.default_notification_channel_id), n.channelId)
        assertEquals(R.drawable.ic_notification, n.smallIcon.resId)
        assertEquals("New games", n.text(Notification.EXTRA_TITLE))
        assertEquals(long, n.text(Notification.EXTRA_TEXT))
        // The long text must appear both as the plain text and as the big-text extra.
        assertEquals(long, n.text(Notification.EXTRA_BIG_TEXT))
    }

    /** Missing title and text fall back to the app's name and a fixed text; a short text gets no style. */
    @Test
    fun missingFieldsFallBack() {
        // A data message that holds only a route has neither a title nor a message.
        val data = deliver(RemoteMessage.Builder("sender@fcm").addData("route", "home").build())
        assertEquals(app.getString(R.string.app_name), data.text(Notification.EXTRA_TITLE))
        assertEquals("No message content", data.text(Notification.EXTRA_TEXT))
        // Built from a raw bundle, so the message carries a notification payload with a body
        // instead of data fields.
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.body", "Play now")
        }
        val n = deliver(RemoteMessage(bundle))
        assertEquals(app.getString(R.string.app_name), n.text(Notification.EXTRA_TITLE))
        assertEquals("Play now", n.text(Notification.EXTRA_TEXT))
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE))
    }

    @Test
    fun anImageUrlBecomesTheBigPicture() {
        StubServer.start()
        deliver(RemoteMessage.Builder("sender@fcm").addData("title", "Banner").addData("message", "Look")
            .addData("image", "https://service.example/img/g1001/banner.png").build())
        // The picture is added by a later update, so the notification is read again after each
        // idle, for up to 500 rounds of 10 ms.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            val n = shadowOf(manager).getNotification(1)
            if (n.extras.containsKey(Notification.EXTRA_PICTURE)) {
                // The expanded title must equal the message title.
                assertEquals("Banner", n.text(Notification.EXTRA_TITLE_BIG))
                return
            }
            Thread.sleep(10)
        }
        error("the image never reached the notification")
    }

    /** Tapping opens the splash, which hands the message's data (the newest message's, not an earlier one's) on to MainActivity. */
    @Test
    fun tappingOpensSplashThenMainWithTheData() {
        // This first message is an older one; the second, posted under the same notification id,
        // must be the one whose data is forwarded.
        deliver(RemoteMessage.Builder("sender@fcm").addData("title", "Old").addData("route", "home").build())
        val n = deliver(RemoteMessage.Builder("sender@fcm").addData("title", "T").addData("message", "M")
            .addData("route", "detail").build())
        n.contentIntent.send()
        val splashIntent = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splashIntent.component?.className)
        // The splash is built from the exact intent the notification sent, so what it forwards
        // comes from that tap.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        val mainIntent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, mainIntent.component?.className)
        @Suppress("UNCHECKED_CAST")
        val data = mainIntent.getSerializableExtra("notification_data") as Map<String, String>
        assertEquals("detail", data["route"])
    }
}
