/*
 * Hosts the history screen: the activity inflates a container layout, sets it as content and, only
 * on first creation, places a HistoryFragment in fragment_container. Configuration changes are
 * only logged, and the fragment does the rest.
 */
package com.game.fastfun.history

import android.content.res.Configuration
import android.os.Bundle
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.utils.FastFunLogger

class HistoryActivity : BaseActivity() {
    private lateinit var binding: ContainerActivityBinding
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FastFunLogger.debug("HistoryActivity", "onConfigurationChanged ${newConfig.orientation}")
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A first creation adds a fresh HistoryFragment to fragment_container, passing
        // "HistoryActivity" as its category argument.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the earlier fragment itself, so adding
            // another one here would stack a second copy.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, HistoryFragment.newInstance("HistoryActivity"))
                .commit()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {}
}
