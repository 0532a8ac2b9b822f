/*
 * Mutable holder that Gson fills from the home JSON; RemoteConfig rewrites on afterward.
 */
package com.game.fastfun.config

data class HomeConfig(
    var on: Boolean,
    var ts: Int,
    var listType: Int,


)
