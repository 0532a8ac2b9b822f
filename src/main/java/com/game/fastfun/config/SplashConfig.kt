/*
 * A two-field on/ts holder reused for splash, detail, push, setting and global configs.
 */
package com.game.fastfun.config

data class SplashConfig(
    var on: Boolean,
    var ts: Int,


)
