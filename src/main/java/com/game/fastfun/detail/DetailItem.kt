/*
 * Holds one detail row: an integer type, zero by default, and an optional game.
 */
package com.game.fastfun.detail

import com.game.fastfun.http.game.Game

data class DetailItem(
    val type: Int = 0,
    val game: Game?
)
