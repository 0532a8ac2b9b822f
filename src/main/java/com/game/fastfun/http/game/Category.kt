package com.game.fastfun.http.game

/**
 * The category of a home section.
 */
data class Category(
    var id: Int,
    var name: String
)
