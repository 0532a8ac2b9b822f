/*
 * Switches MainActivity's bottom navigation through all four tabs and checks that exactly one tab
 * fragment is visible after each switch. It then recreates the activity and checks that both the
 * selected menu item and the matching fragment are restored. startMain with consent gives an
 * activity that is already set up.
 */
package com.game.fastfun

import android.view.View
import com.game.fastfun.testing.awaitMain
import com.game.fastfun.testing.Screens.startMain
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val tabs = listOf("HomeFragment", "CatFragment", "HotFragment", "SettingsFragment")

    @Test
    fun theBottomNavigationSwitchesTheFourTabsAndARecreateKeepsTheSelectedOne() {
        val controller = startMain(consent = true)
        // Tab fragments are found by tag and kept only while not hidden, so the list holds one tag
        // once a switch has hidden the others.
        fun shown() = controller.get().supportFragmentManager.fragments.filter { it.tag in tabs && !it.isHidden }.map { it.tag }
        fun select(item: Int, tag: String) {
            controller.get().findViewById<View>(item).performClick()
            // awaitMain waits because fragment transactions are applied later on the main looper,
            // not during performClick.
            awaitMain { shown() == listOf(tag) }
        }
        assertEquals(listOf("HomeFragment"), shown())
        select(R.id.navigation_discovery, "HotFragment")
        select(R.id.navigation_settings, "SettingsFragment")
        select(R.id.navigation_home, "HomeFragment")
        select(R.id.navigation_category, "CatFragment")

        // recreate runs the activity through a restart, as a configuration change would, so the
        // restored fragments and their hidden state come back from the fragment manager.
        controller.recreate()
        assertEquals(listOf("CatFragment"), shown())
        assertEquals(R.id.navigation_category, controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        select(R.id.navigation_home, "HomeFragment") // the restored tab is the one hidden now
    }
}
