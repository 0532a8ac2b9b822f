/*
 * Runs MainActivity under Robolectric with Firebase set up through its init provider and the user
 * agreement already given. It checks two paths: push data passed in the launch intent, and the
 * notification permission request. Results are read from the app's log lines under the "[FastFun]"
 * tag and from the texts in the activity's view tree.
 */
package com.game.fastfun

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.game.fastfun.utils.DevicePrefs
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityPushTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Firebase set up from the manifest's provider and resources, as the host does before the app runs. */
    @Before
    fun setUp() {
        // Registers the provider under the app's authority, so a default FirebaseApp exists before
        // any activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.game.fastfun.firebaseinitprovider")
        // Consent is set before each test, because parts of the app start only after the user has
        // agreed.
        DevicePrefs.setUserAgreement(app, true)
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("[FastFun]").any { text in it.msg }

    /**
     * Collects every TextView's text depth-first, parents before children, so the order follows
     * the layout.
     */
    private fun View.texts(): List<String> =
        (if (this is TextView) listOf(text.toString()) else emptyList()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList())

    /** The push data reaches handleNotificationData; the token and topic calls run without a crash, the token's failure logged. */
    @Test
    fun mainReceivesTheDataAndFirebaseCallsFailQuietly() {
        // The extra is a HashMap under notification_data. Its toString form is what the log check
        // below expects.
        val intent = Intent(app, MainActivity::class.java).putExtra("notification_data", hashMapOf("route" to "detail"))
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        assertTrue(logged("Notification data: {route=detail}"))
        // Tries up to 3000 rounds 10 ms apart, about 30 seconds. Each round drains the main
        // looper, where the token call's failure is logged. Finding the message returns early, and
        // running out of rounds fails the test.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (logged("Fetching FCM registration token failed")) return
            Thread.sleep(10)
        }
        error("the token call never completed")
    }

    /** Home asks for POST_NOTIFICATIONS with code 1001; a denial reaches MainActivity's Snackbar. */
    @Test
    fun notificationPermissionRequestAndDenialSnackbar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances main-looper time by two seconds before reading the last permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Passes back the request code that was recorded, so the activity treats the result as its
        // own request, and reports a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idles again so the Snackbar is attached to the window before its texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.window.decorView.texts().contains("Notification permission denied"))
    }
}
