/*
 * Converts dp to pixels using the system display density, adding 0.5 so truncation rounds.
 */
package com.game.fastfun.home;

import android.content.res.Resources;

public abstract class DensityUtil {

    public static final float dpToPx(int dp){
        return dp*Resources.getSystem().getDisplayMetrics().density+0.5f;
    }

}
