/*
 * One row for CatAdapter: dataType picks the view type and game supplies the content.
 */
package com.game.fastfun.cat

import com.game.fastfun.http.game.Game

data class CatItem(
    val dataType: Int,
    val game: Game?,
    var rank: Int? = 1,
)
