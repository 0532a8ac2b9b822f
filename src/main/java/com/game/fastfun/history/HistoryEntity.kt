/*
 * Holds one played-game record, including a timestamp. Only gameid is required, and every other
 * field defaults to an empty or zero value, so partially stored records can still be built.
 */
package com.game.fastfun.history

data class HistoryEntity(
    val gameid: String,
    val name: String = "",
    val type: Int = 0,
    val category: String = "",
    val keywords: String? = null,
    val short_description: String = "",
    val description: String = "",
    val icon_url: String = "",
    val front_url: String = "",
    val url: String = "",
    val players: Long = 0,
    val score: Float = 0f,
    val banner_url: String = "",
    val position: Int = 0,
    val adType: Int = 0,
    val source: String = "",
    val timestamp: Long = 0
)
