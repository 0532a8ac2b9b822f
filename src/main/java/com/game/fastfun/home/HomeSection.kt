/*
 * Describes one home row: type 0 shows games as a banner, others use categoryGame.
 */
package com.game.fastfun.home

import com.game.fastfun.http.game.CategoryGame
import com.game.fastfun.http.game.Game

class HomeSection(
    val type: Int,
    val games: List<Game>? = null,
    val categoryGame: CategoryGame? = null
)
