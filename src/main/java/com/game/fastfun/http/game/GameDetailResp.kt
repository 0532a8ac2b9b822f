/*
 * Game-detail response: status fields, the game, and its similar games.
 */
package com.game.fastfun.http.game

class GameDetailResp {
    var code = 0
    var msg = ""
    var reason = ""
    var data: Result? = null

    class Result {
        var game: Game? = null
        var similar_games: List<Game>? = null
    }
}
