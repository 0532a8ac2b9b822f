/*
 * Pairs an optional category with its optional list of games.
 */
package com.game.fastfun.http.game

data class CategoryGame(
    var category: Category? = null,
    var games: List<Game>? = null,

    ) {
}
