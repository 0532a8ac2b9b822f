/*
 * Paged game-list response holding status fields, one page and total.
 */
package com.game.fastfun.http.game

class GameResp {
    var code = 0
    var msg = ""
    var reason = ""
    var data: Result? = null

    class Result {
        var list: List<Game>? = null
        var total: Long = 0
    }
}
