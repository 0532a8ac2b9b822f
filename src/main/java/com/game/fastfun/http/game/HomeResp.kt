/*
 * Home response: status fields plus recommend_games and category_games lists, both nullable.
 */
package com.game.fastfun.http.game

class HomeResp {
    var code = 0
    var msg = ""
    var reason = ""
    var data: Result? = null

    class Result {
        var recommend_games: List<Game>? = null

        var category_games: List<CategoryGame>? = null
    }
}
