/*
 * Shows the privacy policy in a WebFragment, with the page URL built from the device language and
 * whether the device is a tablet. onDestroy tears down the fragment's web view.
 */
package com.game.fastfun.settings

import android.content.res.Configuration
import android.os.Bundle
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.utils.DeviceUtils2
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.PackageUtil

class PrivacyStatementActivity : BaseActivity() {
    private lateinit var binding: ContainerActivityBinding

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FastFunLogger.debug(TAG, "PrivacyStatementActivity onConfigurationChanged: locale=${newConfig.locale}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val language = PackageUtil.getLanguage(baseContext)
        val isTablet = DeviceUtils2.isTablet(baseContext)
        val url = "https://www.policy-host.example/policy/ogc/privacy_policy.html?lang=$language&isTablet=$isTablet"
        // Uses replace and does not check savedInstanceState, so a recreated activity swaps any
        // restored fragment for a fresh one whose URL is rebuilt from the current language.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, WebFragment.newInstance(url, getString(R.string.user_privacy)))
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment is found by container id. The safe cast yields null when no WebFragment is
        // there, and then nothing is destroyed.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? WebFragment
        fragment?.destroyWebView()
    }

    companion object {
        private const val TAG = "PrivacyStatementActivity"
    }
}
