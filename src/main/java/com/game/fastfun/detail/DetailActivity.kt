package com.game.fastfun.detail

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.utils.FastFunLogger

/**
 * DetailActivity: This class is responsible for displaying the details of a game.
 * It handles the lifecycle of the activity and manages the DetailFragment that shows
 * the actual game details.
 */
class DetailActivity : BaseActivity() {
    private lateinit var binding: ContainerActivityBinding

    /**
     * Kept so that onNewIntent can forward a new detail ID to the fragment already shown. It stays
     * null when onCreate had no intent.
     */
    private var detailFragment: DetailFragment? = null

    /**
     * Initializes the DetailFragment by retrieving necessary data from the intent extras.
     * The data includes the detail ID, the source, and tracking information.
     * @return The DetailFragment instance or null if there is no intent.
     */
    private fun initFragment(): Fragment? {
        var fragment: Fragment? = null
        // Missing extras become an empty string or an empty map, so the fragment always gets
        // non-null arguments.
        intent?.let { startIntent ->
            // Retrieve the detail ID from the intent
            val detailId = startIntent.getStringExtra("detailId") ?: ""
            // Retrieve the source of the intent
            val from = startIntent.getStringExtra("from") ?: ""
            // Retrieve the tracking map from the intent
            val trackMap =
                startIntent.getSerializableExtra("trackMap") as? Map<String, String> ?: hashMapOf()
            fragment = DetailFragment.newInstance(detailId, from, trackMap)
            detailFragment = fragment as DetailFragment
        }
        return fragment
    }

    /**
     * Displays the given fragment by adding it to the container view.
     * @param fragment The fragment to be displayed.
     */
    private fun showFragment(fragment: Fragment?) {
        // A null fragment leaves the container empty.
        if (fragment != null) {
            // Begin a fragment transaction and put the fragment into the container
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit()
        }
    }

    /**
     * Called when the device configuration changes, such as screen orientation.
     * Logs the font scale for debugging purposes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Android calls this only for configuration changes that the activity declares it handles
        // itself. Other changes recreate the activity instead.
        super.onConfigurationChanged(newConfig)
        // Log the current font scale
        FastFunLogger.debug(
            "DetailActivity",
            "DetailActivity onConfigurationChanged: fontScale=${newConfig.fontScale}"
        )
    }

    /**
     * Called when the activity is first created. Initializes the UI components
     * and sets up the DetailFragment to be displayed.
     * @param savedInstanceState The saved instance state of the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Initialize the DetailFragment and display it
        if (savedInstanceState == null) {
            val fragment = initFragment()
            showFragment(fragment)
        } else {
            detailFragment =
                supportFragmentManager.findFragmentById(R.id.fragment_container) as? DetailFragment
        }
    }

    /**
     * Called when the activity is being destroyed. Logs a message for debugging.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Log a message indicating that the activity is destroyed
        FastFunLogger.debug("DetailActivity", "onDestroy - DetailActivity")
    }

    /**
     * Called when a new intent is delivered to this activity. Passes the detail ID
     * of the new intent to the DetailFragment so it shows the new game details.
     * @param intent The new intent.
     */
    override fun onNewIntent(intent: Intent) {
        // Only the new detailId reaches the fragment, and a missing one is sent as "". The new
        // intent's from and trackMap extras are not read here.
        super.onNewIntent(intent)
        FastFunLogger.debug("DetailActivity", "onNewIntent")
        // Update the DetailFragment to display the new game details
        detailFragment?.changeDetailId(intent.getStringExtra("detailId") ?: "")
    }

    companion object
}
