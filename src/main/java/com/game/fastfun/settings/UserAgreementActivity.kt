/*
 * Shows the user agreement web page inside a WebFragment in the container layout, with the app
 * language and a tablet flag added to the page address as query parameters. When the configuration
 * changes to a locale other than the one last loaded, the fragment is built again so the page
 * follows the new language. When the activity is destroyed, any WebFragment still in the container
 * is told to destroy its WebView.
 */
package com.game.fastfun.settings

import android.content.res.Configuration
import android.os.Bundle
import java.util.Locale
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.utils.DeviceUtils2
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.PackageUtil

class UserAgreementActivity: BaseActivity() {

    companion object {
        const val USER_AGREEMENT_PAGE = "https://www.policy-site.example/policy/ogc/user_agreement.html"
    }
    lateinit var binding: ContainerActivityBinding
    private var shownLocale: Locale? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showUserAgreement()
    }

    private fun showUserAgreement() {
        // The locale is stored on every load, so onConfigurationChanged compares against the page
        // actually shown, and switching back to an earlier language also counts as a change.
        shownLocale = resources.configuration.locale
        val currentLanguage = PackageUtil.getLanguage(baseContext)
       // Both values are appended as query parameters. For example, a language value of en on a
       // device that is not a tablet adds ?lang=en&isTablet=false to the page address.
       val url = "${USER_AGREEMENT_PAGE}?lang=$currentLanguage&isTablet=${DeviceUtils2.isTablet(baseContext)}"
        // replace swaps out the fragment that was loaded before, so reloading for a new language
        // never stacks a second WebFragment in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, WebFragment.newInstance(url, getString(R.string.user_agreement)))
            .commit()
    }
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FastFunLogger.info("UserAgreementActivity", "UserAgreementActivity onConfigurationChanged: locale=${newConfig.locale}")
        
        // Recreate WebFragment with new language if it has changed
        if (newConfig.locale != shownLocale) {
            FastFunLogger.info("UserAgreementActivity", "Language changed, recreating WebFragment with new language")
            showUserAgreement()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        // 如果当前显示的是 WebFragment，需要销毁 WebView
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment is WebFragment) {
            currentFragment.destroyWebView()
        }
    }

}
