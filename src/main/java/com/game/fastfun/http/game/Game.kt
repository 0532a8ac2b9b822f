/*
 * Describes one game: its id, text, image and play URLs, player count, score and ordering
 * position.
 */
package com.game.fastfun.http.game

/**
 * Every field has a default, so Game() builds an empty instance; the two lists default to null.
 */
data class Game(
    var gameid: String = "",
    var name: String = "",
    var type: Int = 0,
    var category: String = "",
    var categories: List<String>? = null,
    var keywords: List<String>? = null,
    var short_description: String = "",
    var description: String = "",
    var icon_url: String = "",
    var front_url: String = "",
    var url: String = "",
    var players: Long = 0,
    var score: Float = 0f,
    var banner_url: String ="",
    var position: Int = 0,
    var adType: Int = 0,
    var source: String = ""
)
