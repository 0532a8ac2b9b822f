/*
 * Wraps a status code, messages and a nullable page of labels.
 */
package com.game.fastfun.http.game

class CatLabelResp {
    var code = 0
    var msg = ""
    var reason = ""
    /**
     * Stays null until set, so readers must check before use.
     */
    var data: Result? = null

    class Result {
        var total = 0
        var list: List<CatLabel>? = null

    }
}
