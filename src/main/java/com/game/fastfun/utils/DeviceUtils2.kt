package com.game.fastfun.utils

import android.content.Context
import android.content.res.Configuration

object DeviceUtils2 {
    /**
     * A large or extra-large screen counts as a tablet.
     */
    fun isTablet(context: Context): Boolean {
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
