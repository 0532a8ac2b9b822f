/*
 * Drives the consent dialog that appears when the main activity starts with consent = false, under
 * Robolectric. Each test waits for the dialog through dialog() and acts on one of its views. It
 * then checks the result: the user_agreement value stored in device.prefs, ad initialisation, home
 * content together with a remote config request, the activity finishing, or the activities that
 * the two link spans start.
 */
package com.game.fastfun.base

import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.game.fastfun.R
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.home.HomeFragment
import com.game.fastfun.settings.PrivacyStatementActivity
import com.game.fastfun.settings.UserAgreementActivity
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.Screens.startMain
import com.game.fastfun.testing.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test method, so every test starts its own main
     * activity through startMain.
     */
    private val main = startMain(consent = false).get()

    /**
     * Reads the stored answer straight from SharedPreferences: null before any choice, and "1" or
     * "0" after agree or disagree, as the tests below expect.
     */
    private fun consent() = app.getSharedPreferences("device.prefs", 0).getString("user_agreement", null)

    /** Home's dialog, shown on the first start. */
    private fun dialog(): Dialog {
        // The dialog may appear only after queued main-thread work runs, so this polls through
        // awaitMain until the latest dialog is showing.
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun agreeStoresConsentStartsAdsAndRemoteConfigAndLoadsHome() {
        dialog().findViewById<TextView>(R.id.dialog_ok).performClick()
        assertEquals("1", consent())
        assertTrue(ADCtrl.isInitialized)
        val home = main.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment
        // Home's items and the remote config request both arrive later, so they are polled
        // together until both hold.
        awaitMain { home.items.isNotEmpty() && StubServer.received().contains("remote_config_request") }
    }

    @Test
    fun disagreeClosesTheApp() {
        dialog().findViewById<TextView>(R.id.dialog_cancel).performClick()
        assertEquals("0", consent())
        assertTrue(main.isFinishing)
    }

    @Test
    fun theLinkTextsOpenThePrivacyStatementAndTheUserAgreement() {
        val content = dialog().findViewById<TextView>(R.id.dialog_content_id)
        val text = content.text as Spanned
        // Clicks every ClickableSpan in the content and maps the span's text to the class of the
        // activity it started. nextStartedActivity removes one started intent per call, so each
        // lookup pairs with the click just before it.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).associate { span ->
            span.onClick(content)
            text.substring(text.getSpanStart(span), text.getSpanEnd(span)) to shadowOf(app).nextStartedActivity.component?.className
        }
        // Comparing against a two-entry map also fails if there is a third span or two spans share
        // the same text.
        assertEquals(mapOf(app.getString(R.string.pri_pro) to PrivacyStatementActivity::class.java.name,
            app.getString(R.string.user_terminal_pro) to UserAgreementActivity::class.java.name), opened)
    }
}
