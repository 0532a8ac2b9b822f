package com.game.fastfun.ad

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /** Builds a list the way CatViewModel does: an "AD" before each allowed position, then the final check.
     *  An interval of 3 means three games between two ads. */
    private fun place(items: List<String>, first: Int, interval: Int, max: Int, count: Int = 0, enabled: Boolean = true): List<String> {
        val out = mutableListOf<String>()
        var index = 0
        AdManager<String>()
            .config("SP_CAT_GAME")
            .enableCheck(enabled)
            .setCurrentCount(count)
            .maxTimesCheck(max)
            .insertInterval(interval)
            .firstShowPosition(first)
            .firstShowEnable(true)
            .onAllowed { out.add("AD") }
            .onNormal { item, _ -> out.add(item as String) }
            .apply {
                items.forEach { check(index++, it) }
                finalCheck(index) { out.add("AD") }
            }
        return out
    }

    @Test
    fun adsGoAtFirstPositionThenEveryIntervalUpToTheMaximum() {
        val games = (0 until 8).map { "g$it" }
        assertEquals(listOf("g0", "g1", "AD", "g2", "g3", "g4", "g5", "AD", "g6", "g7"), place(games, 2, 3, 5))
        assertEquals(listOf("g0", "g1", "AD", "g2", "g3", "g4", "g5", "g6", "g7"), place(games, 2, 3, 1))
        // the stored count already at the maximum, or the switch off: no ad at all
        assertEquals(games, place(games, 2, 3, 3, count = 3))
        assertEquals(games, place(games, 2, 3, 3, enabled = false))
        // the final check places an ad after the last game when its position is due
        assertEquals(listOf("g0", "g1", "AD", "g2", "g3", "g4", "g5", "AD"), place(games.take(6), 2, 3, 5))
    }
}
