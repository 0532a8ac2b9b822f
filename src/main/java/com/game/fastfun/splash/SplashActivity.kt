/*
 * On create, decides between going straight to the main screen and loading a splash ad into the
 * layout's container. Every ad outcome that ends the ad (a load failure, an error, a no-show or a
 * close) calls openMain, and so does any exception during setup. openMain's flag makes the
 * hand-off happen only once, even if several callbacks fire. The launching intent's extras are
 * copied onto the main screen's intent.
 */
package com.game.fastfun.splash

import android.content.Intent
import android.os.Bundle
import app.binding.SplashActivityBinding
import com.game.fastfun.MainActivity
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.config.RemoteConfig
import com.obmevel.android.api.OnAdListener
import com.obmevel.android.p1.AdxApiImpl

/**
 * The launcher. Shows the splash ad (GC_SPLSH_PUSH when opened from a notification, else GC_SPLSH_OPEN) when ads
 * are initialised and the remote config allows it, then opens MainActivity with what it was started with.
 */
class SplashActivity : BaseActivity() {
    /**
     * Set on the first openMain call, after which later calls return at once, so MainActivity is
     * started at most once.
     */
    private var mainOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SplashActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A notification launch is recognised only by the notification_data extra, which selects
        // both the push config and the push slot.
        val fromPush = intent.hasExtra("notification_data")
        val config = if (fromPush) RemoteConfig.getPushConfig(this) else RemoteConfig.getSplashConfig(this)
        if (!ADCtrl.isInitialized || !config.on) {
            openMain()
            return
        }
        // runCatching turns any exception from ad setup or load into an immediate hand-off, so a
        // broken ad does not hold the splash screen open.
        runCatching {
            val splashAd = AdxApiImpl.getInstance().getSplashAd(this)
            splashAd.setSlotId(if (fromPush) ADCtrl.GC_SPLSH_PUSH else ADCtrl.GC_SPLSH_OPEN)
            splashAd.setContainerView(binding.container)
            splashAd.setOnAdListener(object : OnAdListener {
                override fun toLoad(posId: String) {}
                override fun onLoadSuccess(posId: String, otherParam: String?) {}
                override fun onLoadFail(posId: String, otherParam: String?) = openMain()
                override fun onAdShowed(posId: String) {}
                override fun onError(posId: String, e: Exception?) = openMain()
                override fun onAdNoShow(posId: String, reason: String?) = openMain()
                override fun onAdClicked(posId: String) {}
                override fun onClosed(posId: String, reason: String?) = openMain()
            })
            splashAd.load()
        }.onFailure { openMain() }
    }

    private fun openMain() {
        if (mainOpened) return
        mainOpened = true
        // Inside apply, intent resolves to this activity's launching intent, since Intent has no
        // such property. Its extras, when present, are copied to the new intent.
        startActivity(Intent(this, MainActivity::class.java).apply { intent.extras?.let { putExtras(it) } })
        finish()
    }
}
