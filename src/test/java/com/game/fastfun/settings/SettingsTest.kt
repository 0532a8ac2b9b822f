/*
 * Tests the settings tab of MainActivity and the pages it opens. It checks each row's target
 * activity, the About texts, the URLs the policy pages load, and back handling inside
 * WebActivity's WebView. Pages that do not need the tab are built directly with Robolectric.
 * Started activities are read from the application's shadow.
 */
package com.game.fastfun.settings

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.game.fastfun.R
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.Screens.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theSettingsRowsOpenTheUserAgreementThePrivacyStatementAndAbout() {
        val main = startMain(consent = true).get()
        // Clicking the navigation item selects the tab; the fragment is then found by its tag.
        main.findViewById<View>(R.id.navigation_settings).performClick()
        val settings = main.supportFragmentManager.findFragmentByTag("SettingsFragment")!!.requireView()
        awaitMain { settings.isShown }
        assertFalse(settings.findViewById<View>(R.id.pic_btn_back).isShown) // a tab has no way back
        for ((row, page) in listOf(R.id.pro_setting_item to UserAgreementActivity::class.java,
                R.id.pri_setting_item to PrivacyStatementActivity::class.java, R.id.about_setting_item to AboutActivity::class.java)) {
            settings.findViewById<View>(row).performClick()
            // Each click must start the paired activity. nextStartedActivity takes that start off
            // the queue, so each following row reads its own start.
            assertEquals(page.name, shadowOf(app).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val version = about.findViewById<TextView>(R.id.about_app_version)
        awaitMain { version.text.isNotEmpty() }
        // The version text may be set after setup, hence the wait above before comparing.
        assertEquals("Version 1.0.0", version.text.toString())
        assertEquals("OKGame Center", about.findViewById<TextView>(R.id.about_main_text).text.toString())
    }

    @Test
    fun thePolicyPagesLoadTheirUrlsWithTheLanguageAndTabletFlag() {
        for ((page, url) in listOf(PrivacyStatementActivity::class.java to "https://www.policy-host.example/policy/ogc/privacy_policy.html",
                UserAgreementActivity::class.java to UserAgreementActivity.USER_AGREEMENT_PAGE)) {
            val web = Robolectric.buildActivity(page).setup().get().findViewById<WebView>(R.id.webview)
            // The default test configuration is an English phone, which gives lang=en and
            // isTablet=false.
            assertEquals("$url?lang=en&isTablet=false", shadowOf(web).lastLoadedUrl)
        }
    }

    @Test
    fun inAGameOneBackPressGoesBackOnePage() {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "https://service.example/games/g1001/index.html")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webview)
        shadowOf(web).setCanGoBack(true)
        // the listener WebFragment sets; Robolectric's WebView does not dispatch keys to it
        val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(web)
        val keys = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info) as View.OnKeyListener
        // A press is a down followed by an up, and a count of one means the pair goes back once,
        // not twice.
        keys.onKey(web, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        keys.onKey(web, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web).goBackInvocations)
    }
}
