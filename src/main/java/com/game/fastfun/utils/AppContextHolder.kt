/*
 * Holds one process-wide Context, which must be assigned before any read.
 */
package com.game.fastfun.utils

import android.content.Context

internal object AppContextHolder {
  lateinit var appContext: Context
}
