/*
 * Holds one label with its category id and display position.
 */
package com.game.fastfun.http.game

data class CatLabel(
    var id: Int,
    var category_id: Int,
    var name: String,
    var position: Int
)
