package com.game.fastfun.base

/**
 * A failed request: code is the app's own error code, the HTTP status goes in the message.
 */
class FastFunException(val code: Int, message: String) : Exception(message)
