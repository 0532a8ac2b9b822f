/*
 * Holder for hot-games and category settings; the JSON key "in" fills interval.
 */
package com.game.fastfun.config

import com.google.gson.annotations.SerializedName

data class HotGamesConfig(
    var on: Boolean,
    var ts: Int,
    var p: Int,
    @SerializedName("in")
    var interval:Int
)
